/*
 * Base fragment that connects each screen to the title bar of the hosting MainApp activity. Once
 * the activity exists, it casts that activity to MainApp and builds a HeadHandler that binds the
 * title views from the window's decor view. These title views belong to the activity and not to
 * the fragment. The title starts out not clickable. Subclasses set its text and may register a
 * click listener, which makes it clickable and adds a right-hand drawable. onUpdate and
 * onBackPressed are default hooks for subclasses to override.
 */
package com.calvilia.qiji.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.inject.app.InjectFragment;
import com.calvilia.qiji.R;
import com.calvilia.qiji.app.MainApp;
import com.calvilia.qiji.cache.entity.Terminal;

public class BaseFragment extends InjectFragment {

    protected MainApp mainApp;

    // HEAD HANDLER
    private HeadHandler headHandler;

    // ================================================================================
    // ACTION
    // ================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainApp
        mainApp = (MainApp) getActivity();

        // headHandler exists only from here on, so the setTitle and listener methods below must
        // not be called before onActivityCreated.
        headHandler = new HeadHandler(mainApp);
        // The title views are shared by every fragment in the activity, so each new fragment turns
        // off clickability and removes the right-hand drawable that a previous fragment may have
        // left.
        headHandler.setClickable(false);
    }

    /**
     * Default no-op; subclasses override it to react to a Terminal.
     */
    public void onUpdate(Terminal entity) {

    }

    /**
     * Default returns false; subclasses override it to report their own handling.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void setTitle(int title) {
        headHandler.setTitle(title);
    }

    public void setTitle(String title) {
        headHandler.setTitle(title);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        headHandler.setListener(listener);
    }

    public void setTitleClickable(boolean clickable) {
        headHandler.setClickable(clickable);
    }
    // ================================================================================
    // HEAD HANDLER
    // ================================================================================

    private static class HeadHandler {

        /**
         * The whole title container is both the click target and the view whose clickability is
         * toggled.
         */
        @InjectView(id = R.id.head_title_view)
        private View rootView;

        @InjectView(id = R.id.head_title)
        private TextView titleView;

        private OnClickListener listener;

        public HeadHandler(MainApp mainApp) {
            // Binding against the decor view lets the handler reach views outside the fragment's
            // own layout.
            Inject.init(this, mainApp.getWindow().getDecorView());
        }

        public void setTitle(int title) {
            titleView.setText(title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setListener(OnClickListener listener) {
            this.listener = listener;
            // Registering a listener always turns clickability on.
            setClickable(true);
        }

        public void setClickable(boolean clickable) {
            rootView.setClickable(clickable);

            if (clickable) {
                Drawable drawable = rootView.getContext().getResources().getDrawable(R.drawable.iv_title_more);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                titleView.setCompoundDrawables(null, null, drawable, null);
            } else {
                // Disabling also drops the listener, so re-enabling with setClickable(true) alone
                // shows the drawable but clicks do nothing until setListener is called again.
                listener = null;
                titleView.setCompoundDrawables(null, null, null, null);
            }
        }

        @InjectClick(id = R.id.head_title_view)
        public void actionTitle(View v) {
            if(listener != null) listener.onClick(v);
        }
    }
}
