/*
 * Checks the annotation-driven dialogs under Robolectric: a bare InjectDialog subclass must get
 * its layout and annotated field, and the ConfirmDialog and ListDialog builders must bind their
 * views so a click reaches the listener and closes the dialog. Each test builds its dialogs on the
 * started activity field and reads the listener's second argument back from which.
 */
package com.calvilia.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;
import com.calvilia.qiji.dialog.ConfirmDialog;
import com.calvilia.qiji.dialog.ListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InjectTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the listeners and read by the assertions; starts at 0 in every test.
     */
    private int which;

    /**
     * Borrows the confirm dialog's layout only for its known view ids; no style is given, which is
     * the case the first test covers.
     */
    @InjectContentView(layout = R.layout.confirm_dialog)
    static class PlainDialog extends InjectDialog {

        @InjectView(id = R.id.dialog_message)
        TextView messageView;

        PlainDialog(Context context) {
            super(context);
        }
    }

    @Test
    public void dialogWithoutAStyleGetsItsLayoutAndViews() {
        PlainDialog dialog = new PlainDialog(activity);

        assertNotNull(dialog.messageView);
        // dialog_ok has no annotated field, so finding it shows the whole layout was set, not just
        // the one bound view.
        assertNotNull(dialog.findViewById(R.id.dialog_ok));
    }

    @Test
    public void confirmDialogViewsAreBoundAndClicksReachItsMethods() {
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity).setMessage("确定删除订单？")
                .setListener((Dialog d, int w) -> which = w).build();
        dialog.show();

        assertEquals("确定删除订单？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());

        dialog.findViewById(R.id.dialog_ok).performClick();
        // The ok button reports RIGHT and also dismisses the dialog.
        assertEquals(ConfirmDialog.OnClickListener.RIGHT, which);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogItemClickReportsTheRow() {
        ListDialog dialog = new ListDialog.Builder(activity).setValues(new String[]{"今天", "昨天", "本周"})
                .setListener((Dialog d, int w) -> which = w).build();
        dialog.show();

        ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
        // Building row 2 straight from the adapter checks that the third value lands in
        // dialog_item_data; the same row is then clicked.
        android.view.View row = list.getAdapter().getView(2, null, list);
        assertEquals("本周", ((TextView) row.findViewById(R.id.dialog_item_data)).getText().toString());

        list.performItemClick(row, 2, 0);
        // The listener receives the row position, 2, in place of a button constant.
        assertEquals(2, which);
        assertFalse(dialog.isShowing());
    }
}
