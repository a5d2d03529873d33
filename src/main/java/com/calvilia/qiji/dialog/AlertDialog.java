/*
 * Shows a one-button message dialog built through its Builder, which collects the message, an
 * optional click listener and the two cancel flags and passes them to the private constructor.
 * After layout, a global-layout listener bounds the message width to the screen. Pressing OK
 * closes the dialog first and then reports to the listener.
 */
package com.calvilia.qiji.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectDialog;
import com.calvilia.qiji.R;

@InjectContentView(layout = R.layout.alert_dialog)
public class AlertDialog extends InjectDialog {

    @InjectView(id = R.id.dialog_message)
    private TextView messageView;

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            // The max width is the screen width less 80 dp, rounded to the nearest pixel: at 1080
            // px and density 3.0, 80 × 3 + 0.5 = 240.5 truncates to 240, giving 840.
            int max = dm.widthPixels - (int) (80 * dm.density + .5f);
            // Each set asks for another layout pass, so the widths are set only while they differ.
            if (messageView.getMaxWidth() == max) return;
            messageView.setMaxWidth(max);
            // The minimum is two thirds of the screen in integer pixels, 720 for a 1080 px screen,
            // so a short message still gives a wide dialog.
            messageView.setMinWidth(dm.widthPixels * 2 / 3);
        }
    };

    private OnClickListener listener;

    private AlertDialog(Context context, String message, OnClickListener listener) {
        super(context, R.style.MyDialog);

        // messageView is used straight after super(), so InjectDialog's constructor must already
        // have injected it.
        messageView.setText(message);
        // 动态设置最大宽度
        messageView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        this.listener = listener;
    }

    @InjectClick(id = R.id.dialog_ok)
    public void actionOK(View view) {
        // The dialog closes before the callback runs, and without a listener OK only closes it.
        dismiss();
        if (listener != null) {
            listener.onClick(this);
        }
    }

    public static class Builder {
        private boolean cancelable;
        private boolean canceledOnTouchOutside;
        private String message;
        private OnClickListener listener;
        private Context context;

        public Builder(Context context) {
            // By default the back key cancels and touches outside do not.
            canceledOnTouchOutside = false;
            cancelable = true;
            this.context = context;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public OnClickListener getListener() {
            return listener;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource id is resolved at once with the builder's context, so a later
            // setMessage call of either kind replaces it.
            this.message = context.getString(message);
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

        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog(context, message, listener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    public interface OnClickListener {
        void onClick(Dialog dialog);
    }
}
