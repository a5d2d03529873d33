/*
 * Shows a multi-select list whose state is a set of integer keys rather than positions, with keys
 * and values as parallel arrays. The Builder copies the preselected keys into its own set and
 * passes that set to the adapter, which changes it in place on every tap and redraws. OK hands the
 * same live set to the listener and then closes, while the left button only closes. In select-all
 * mode the first key stands for every item, and picking it, or picking every other item one by
 * one, collapses the set to just that key.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;

import java.util.HashSet;
import java.util.Set;

@InjectContentView(layout = R.layout.multi_list_dialog)
public class MultiListDialog extends InjectDialog {

    @InjectView(id = R.id.dialog_list)
    private ListView listView;

    @InjectView(id = R.id.dialog_cancel)
    private Button leftBtn;

    @InjectView(id = R.id.dialog_ok)
    private Button rightBtn;

    private MyAdapter adapter;
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            int max = dm.widthPixels - (int) (80 * dm.density + .5f);
            if (listView.getMeasuredWidth() > max) {
                listView.getLayoutParams().width = max;
            }
            // These are the same caps as the plain list dialog, and both only shrink the list.
            max = 2 * dm.heightPixels / 3;
            if (listView.getMeasuredHeight() > max) {
                listView.getLayoutParams().height = max;
            }
        }
    };

    private OnClickListener listener;

    private MultiListDialog(Context context, int[] keys, String[] values, Set<Integer> selected, boolean selectAll,
                            String left, String right, OnClickListener listener) {
        super(context, R.style.MyDialog);

        // 动态设置最大宽度
        listView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The adapter also serves as the item-click listener, so taps change the selection without
        // going through the dialog.
        adapter = new MyAdapter(context, keys, values, selected, selectAll);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        this.listener = listener;

        rightBtn.setText(right);
        leftBtn.setText(left);
    }

    @InjectClick(id = R.id.dialog_ok)
    public void actionOK(View view) {
        // The listener is required, since it is called without a null check. It receives the
        // adapter's own set rather than a copy, and it runs before dismiss().
        listener.onClick(this, adapter.getSelected());
        dismiss();
    }

    @InjectClick(id = R.id.dialog_cancel)
    public void actionCancel(View view) {
        // Cancel has no callback, and taps made so far stay in the builder's set, while the
        // caller's original set, copied by setSelected, is untouched.
        dismiss();
    }

    public static class Builder {
        private int[] keys;
        private String[] values;
        /**
         * The set is created once per builder and handed to each dialog it builds, so two dialogs
         * from one builder share and change the same set.
         */
        private Set<Integer> selected = new HashSet<>();
        private OnClickListener listener;
        private boolean selectAll;
        private boolean canceledOnTouchOutside; // 点击对话框外部时取消对话框
        private boolean cancelable;             // 能否被取消(back键对对话框也起作用)
        private Context context;
        private String leftStr;
        private String rightStr;

        public Builder(Context context) {
            // Select-all mode is on unless turned off, so by default keys[0] is treated as the all
            // item.
            selectAll = true;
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

        public Builder setKeys(int[] keys) {
            this.keys = keys;
            return this;
        }

        public Builder setSelected(Set<Integer> selected) {
            // The caller's set is cleared and copied rather than kept, so later taps do not alter
            // it, and a null argument throws.
            this.selected.clear();
            this.selected.addAll(selected);
            return this;
        }

        public Builder setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
            return this;
        }

        public Builder setLeftButton(String str) {
            this.leftStr = str;
            return this;
        }

        public Builder setLeftButton(int str) {
            this.leftStr = context.getString(str);
            return this;
        }

        public Builder setRightButton(String str) {
            this.rightStr = str;
            return this;
        }

        public Builder setRightButton(int str) {
            this.rightStr = context.getString(str);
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

        public MultiListDialog build() {
            if (leftStr == null) {
                leftStr = context.getString(R.string.dialog_bt_cancel);
            }
            if (rightStr == null) {
                rightStr = context.getString(R.string.dialog_bt_ok);
            }
            MultiListDialog dialog = new MultiListDialog(context, keys, values, selected, selectAll, leftStr, rightStr, listener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    public interface OnClickListener {
        void onClick(Dialog dialog, Set<Integer> selected);
    }

    private static class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater layoutInflater;
        private final boolean selectAll;
        private final int[] keys;
        private final String[] values;
        private final Set<Integer> selected;

        public MyAdapter(Context context, int[] keys, String[] values, Set<Integer> selected, boolean selectAll) {
            layoutInflater = LayoutInflater.from(context);
            this.selectAll = selectAll;
            this.keys = keys;
            this.values = values;
            this.selected = selected;
        }

        public Set<Integer> getSelected() {
            return selected;
        }

        @Override
        public int getCount() {
            // The row count comes from keys, so values needs at least as many entries for getView.
            return keys.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectAll) {
                // Tapping the all row toggles between nothing and only the all key, and any single
                // keys are dropped either way.
                if (position == 0) {
                    if (selected.contains(keys[0])) {
                        selected.clear();
                    } else {
                        selected.clear();
                        selected.add(keys[0]);
                    }
                } else if (selected.contains(keys[0])) {
                    // Unchecking one item while all are on expands the all key into every other
                    // key: with keys {0,10,20,30} and {0} selected, tapping position 2 gives
                    // {10,30}.
                    selected.clear();
                    for (int i = 1; i < keys.length; ++i) {
                        if (i != position) {
                            selected.add(keys[i]);
                        }
                    }
                } else if (selected.contains(keys[position])) {
                    selected.remove(keys[position]);
                } else {
                    selected.add(keys[position]);
                    // When every single item is now picked, the set collapses to the all key: with
                    // four keys, {10,20} plus position 3 gives three members, equal to 4 - 1, so
                    // the set becomes {0}. This count relies on the set holding only keys from
                    // this list.
                    if (selected.size() == keys.length - 1) {
                        selected.clear();
                        selected.add(keys[0]);
                    }
                }
            } else if (selected.contains(keys[position])) {
                // Without select-all, each tap just toggles that row's key.
                selected.remove(keys[position]);
            } else {
                selected.add(keys[position]);
            }

            // Every row is redrawn, since one tap can change the marks of all of them.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.multi_list_dialog_item, parent, false);
            }

            TextView valueView = (TextView) convertView.findViewById(R.id.dialog_item_data);
            valueView.setText(values[position]);

            View selectedView = convertView.findViewById(R.id.dialog_item_selected);
            if (selectAll) {
                // A row shows as picked when its own key or the all key is in the set, so all rows
                // light up once keys[0] is present.
                selectedView.setSelected(selected.contains(keys[0]) || selected.contains(keys[position]));
            } else {
                selectedView.setSelected(selected.contains(keys[position]));
            }
            // The last row hides its divider, and other rows reset it because rows are recycled.
            convertView.findViewById(R.id.dialog_item_div)
                    .setVisibility(position >= getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
}
