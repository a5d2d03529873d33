/*
 * Shows a message with a left and a right button, built through its Builder, which supplies
 * default cancel and OK labels from string resources when none are set. Once layout runs, the
 * message width is kept between two thirds of the screen and the screen width less 80 dp, as in
 * the one-button dialog. Each button closes the dialog and then tells the optional listener which
 * side was pressed, using the LEFT or RIGHT constant.
 */
package com.calvilia.qiji.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;

@SuppressLint("RtlHardcoded")
@InjectContentView(layout = R.layout.confirm_dialog)
public class ConfirmDialog extends InjectDialog {

    @InjectView(id = R.id.dialog_message)
    private TextView messageView;

    @InjectView(id = R.id.dialog_cancel)
    private Button leftBtn;

    @InjectView(id = R.id.dialog_ok)
    private Button rightBtn;

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            // This is the same bound as the other dialogs: 1080 px at density 3.0 gives 1080 - 240
            // = 840.
            int max = dm.widthPixels - (int) (80 * dm.density + .5f);
            // Each set asks for another layout pass, so the widths are set only while they differ.
            if (messageView.getMaxWidth() == max) return;
            messageView.setMaxWidth(max);
            messageView.setMinWidth(dm.widthPixels * 2 / 3);
        }
    };

    private OnClickListener listener;

    /**
     * The labels arrive already resolved and build() makes them non-null, while the message may
     * still be null if it was never set.
     */
    private ConfirmDialog(Context context, String message, String left, String right, OnClickListener listener) {
        super(context, R.style.MyDialog);

        messageView.setText(message);
        // 动态设置最大宽度
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        this.listener = listener;

        rightBtn.setText(right);
        leftBtn.setText(left);
    }

    @InjectClick(id = R.id.dialog_ok)
    public void actionOK(View view) {
        // dialog_ok is the right button and reports RIGHT, and the listener is the only way
        // callers learn which button closed the dialog.
        dismiss();
        if (listener != null) {
            listener.onClick(this, OnClickListener.RIGHT);
        }
    }

    @InjectClick(id = R.id.dialog_cancel)
    public void actionCancel(View view) {
        // dialog_cancel is the left button and reports LEFT. The listener is called only from
        // these two handlers, so a cancel by back key or outside touch does not reach it.
        dismiss();
        if (listener != null) {
            listener.onClick(this, OnClickListener.LEFT);
        }
    }

    public static class Builder {
        private String message;
        private OnClickListener listener;
        private boolean canceledOnTouchOutside; // 点击对话框外部时取消对话框
        private boolean cancelable;             // 能否被取消(back键对对话框也起作用)
        private Context context;
        private String leftStr;
        private String rightStr;

        public Builder(Context context) {
            canceledOnTouchOutside = false;
            cancelable = true;
            this.context = context;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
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

        public ConfirmDialog build() {
            // Unset labels fall back to the cancel and OK strings, and the fallback is written
            // into the builder, so a later build() reuses it.
            if (leftStr == null) {
                leftStr = context.getString(R.string.dialog_bt_cancel);
            }
            if (rightStr == null) {
                rightStr = context.getString(R.string.dialog_bt_ok);
            }

            ConfirmDialog dialog = new ConfirmDialog(context, message, leftStr, rightStr, listener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    public interface OnClickListener {
        /**
         * LEFT is 1 and RIGHT is -1, and which carries one of these two values, not a view id.
         */
        public static final int LEFT = 1;
        public static final int RIGHT = -1;

        void onClick(Dialog dialog, int which);
    }
}
