/*
 * Shows an error message overlay inside a container that holds an EditText. The container is
 * tinted, the field's text turns white, and the view is added on top with the field's text size
 * and padding. Any edit of the field, including the clear button emptying it, dismisses the
 * overlay, restores fixed colors and notifies the listener. One instance shows at most one error
 * at a time.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilia.qiji.R;

public class ErrorView extends FrameLayout implements TextWatcher, OnClickListener {

    private ImageView cleanView;
    private TextView contentsView;
    private TextView tibsView;

    private ViewGroup displayView;
    private EditText editText;

    /**
     * Called on every dismissal, so it must not be null.
     */
    private Listener listener;

    public ErrorView(Context context, Listener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.error_view, this, true);

        contentsView = (TextView) findViewById(R.id.error_contents);
        tibsView = (TextView) findViewById(R.id.error_tibs);

        cleanView = (ImageView) findViewById(R.id.error_clean);
        cleanView.setOnClickListener(this);
    }

    public void dismissError() {
        if (displayView != null) {
            displayView.removeView(this);
            // Restores fixed colors, a transparent background and black text, not whatever the
            // views had before showError.
            displayView.setBackgroundColor(0x00FFFFFF);

            editText.removeTextChangedListener(this);
            editText.setTextColor(0xFF000000);

            displayView = null;
            editText = null;

            listener.onDismiss();
        }
    }

    /**
     * Reports whether an error is attached through showError, not whether the view is actually
     * visible on screen.
     */
    @Override
    public boolean isShown() {
        return displayView != null;
    }

    public void showError(ViewGroup parentView, String error) {

        // Clears any earlier error first, which also calls onDismiss, and resets editText so the
        // search starts fresh.
        dismissError();

        // 查找 EditText
        int size = parentView.getChildCount();
        // Only direct children are searched; the first EditText wins, and if none is found nothing
        // is shown.
        for (int i = 0; i < size; i ++) {
            View child = parentView.getChildAt(i);
            if (child instanceof EditText) {
                editText = (EditText) child;
                break;
            }
        }

        // 判断是否找到 EditText
        if (editText != null) {
            displayView = parentView;
            displayView.setBackgroundColor(getContext().getResources().getColor(R.color.head_background));
            displayView.addView(this);

            tibsView.setText(error);

            editText.addTextChangedListener(this);
            editText.setTextColor(0xFFFFFFFF);

            contentsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
            setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
        }
    }

    public void showError(ViewGroup parentView, int errorId) {
        showError(parentView, getContext().getString(errorId));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dismissError();
    }

    @Override
    public void onClick(View v) {
        // Emptying the text triggers afterTextChanged, so the clear button also dismisses the
        // error.
        if (editText != null) {
            editText.setText("");
        }
    }

    public static interface Listener {

        public void onDismiss();

    }
}
