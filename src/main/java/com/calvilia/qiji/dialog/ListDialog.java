/*
 * Shows a list of strings and reports the tapped position. The Builder hands the values array to
 * the private constructor, which wraps it in an adapter that inflates one row per entry and hides
 * the divider under the last row. A global-layout listener caps the list at the screen width less
 * 80 dp and at two thirds of the screen height. A tap closes the dialog and passes the index to
 * the listener.
 */
package com.calvilia.qiji.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectItemClick;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;

@InjectContentView(layout = R.layout.list_dialog)
public class ListDialog extends InjectDialog {

    @InjectView(id = R.id.dialog_list)
    private ListView listView;

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            int max = dm.widthPixels - (int) (80 * dm.density + .5f);
            // The cap only shrinks: the layout params are lowered when the measured width is over
            // the cap and left alone otherwise.
            if (listView.getMeasuredWidth() > max) {
                listView.getLayoutParams().width = max;
            }
            // The height cap is two thirds of the screen in integer pixels, 1280 for a 1920 px
            // screen, so a long list scrolls inside the dialog.
            max = 2 * dm.heightPixels / 3;
            if (listView.getMeasuredHeight() > max) {
                listView.getLayoutParams().height = max;
            }
        }
    };

    private OnClickListener listener;

    private MyAdapter adapter;

    /**
     * values must be non-null, since the adapter reads its length for the row count.
     */
    private ListDialog(Context context, String[] values, OnClickListener listener) {
        super(context, R.style.MyDialog);

        // 动态设置最大宽度
        listView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        adapter = new MyAdapter(context, values);
        listView.setAdapter(adapter);

        this.listener = listener;
    }

    @InjectItemClick(id = R.id.dialog_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is called without a null check, so one must be set before build(), and
        // position indexes the values array as given.
        dismiss();

        listener.onClick(this, position);
    }

    public static class Builder {
        private String[] values;
        private OnClickListener listener;
        private boolean canceledOnTouchOutside; // 点击对话框外部时取消对话框
        private boolean cancelable; // 能否被取消(back键对对话框也起作用)
        private Context context;

        public Builder(Context context) {
            canceledOnTouchOutside = false;
            cancelable = true;
            this.context = context;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setValues(String[] values) {
            this.values = values;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ListDialog build() {
            ListDialog dialog = new ListDialog(context, values, listener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    public interface OnClickListener {
        void onClick(Dialog dialog, int which);
    }

    private static class MyAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private final String[] values;

        public MyAdapter(Context context, String[] values) {
            layoutInflater = LayoutInflater.from(context);
            this.values = values;
        }

        @Override
        public int getCount() {
            // There is one row per value, and an empty array gives an empty list.
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is offered, so callers work only with the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field of a reused view is rewritten below.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_dialog_item, parent, false);
            }

            TextView valueView = (TextView) convertView.findViewById(R.id.dialog_item_data);
            valueView.setText(values[position]);
            // The last row hides its divider, for example position 2 of 3 since 2 >= 3 - 1. Other
            // rows set VISIBLE explicitly because a recycled view may have been the last row
            // before.
            convertView.findViewById(R.id.dialog_item_div)
                    .setVisibility(position >= getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
}
