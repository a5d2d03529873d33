/*
 * Checks that FileManager writes a packet log only while logging is on, and that LogListApp lists
 * a written log and opens it in LogApp with its full text. Each test sets the app status first and
 * builds the screens directly, without the start screen.
 */
package com.calvilia.qiji.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.R;
import com.calvilia.qiji.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogListAppTest {

    /**
     * A two-line packet log; the whole text, trailing newline included, must come back unchanged
     * in LogApp.
     */
    private static final String PACKET = "报文类型：S8\n{\"packet_type\":\"S8\",\"tid\":\"T100\"}\n";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void started() {
        AppStatusManager.getInstance().setAppStatus(2);
    }

    @Test
    public void packetLoggedWhileOnIsListedAndOpensInLogApp() {
        // Logging is switched on before saving; the second test shows that saveLog writes nothing
        // while it is off.
        FileManager.getInstance().saveLogOn(app);
        FileManager.getInstance().saveLog(app, PACKET);

        LogListApp list = Robolectric.buildActivity(LogListApp.class).setup().get();
        ListView listView = (ListView) list.findViewById(2131558533);
        assertEquals(1, listView.getAdapter().getCount());
        // Clicking row 0 starts LogApp, and its intent is handed to the new screen so it opens
        // that file.
        shadowOf(listView).performItemClick(0);

        Intent opened = shadowOf(list).getNextStartedActivity();
        LogApp log = Robolectric.buildActivity(LogApp.class, opened).setup().get();
        assertEquals(PACKET, ((TextView) log.findViewById(R.id.tv_log)).getText().toString());
    }

    @Test
    public void nothingIsWrittenWhileLoggingIsOff() {
        FileManager.getInstance().saveLogOn(app);
        // Turning logging on and then off checks that the off switch itself stops writing, not
        // just the default.
        FileManager.getInstance().saveLogOff(app);
        FileManager.getInstance().saveLog(app, PACKET);

        LogListApp list = Robolectric.buildActivity(LogListApp.class).setup().get();
        // With no log written, the list gets no adapter at all instead of an empty one.
        assertNull(((ListView) list.findViewById(R.id.list_log)).getAdapter());
    }
}
