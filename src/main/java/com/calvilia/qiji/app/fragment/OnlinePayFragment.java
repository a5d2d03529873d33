/*
 * Payment screen with two buttons: one opens PayApp, the other opens OrderApp. A ViewHandler binds
 * the click targets in the fragment's root view and forwards each click to a ViewCallback, which
 * starts the matching activity from mainApp.
 */
package com.calvilia.qiji.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.app.OrderApp;
import com.calvilia.qiji.app.PayApp;

@InjectContentView(layout = R.layout.online_pay_view)
public class OnlinePayFragment extends BaseFragment  {

    private final ViewCallback viewCallback = new ViewCallback() {

        @Override
        public void  onPay() {
            Intent intent = new Intent(mainApp, PayApp.class);
            startActivity(intent);
        }

        @Override
        public void onOrder() {
            Intent intent = new Intent(mainApp, OrderApp.class);
            startActivity(intent);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.menu_pay);
        View rootView = getView();
        // The handler is not stored in a field; its job is to bind the two click targets in the
        // root view to viewCallback.
        new ViewHandler(rootView, viewCallback);
    }

    private interface ViewCallback {

        void onPay();

        void onOrder();
    }

    private static class ViewHandler {

        private ViewCallback viewCallback;

        public ViewHandler(View v, ViewCallback viewCallback) {
            // The callback is assigned before binding, so it is already set when any click
            // arrives.
            this.viewCallback = viewCallback;
            Inject.init(this, v);
        }

        @InjectClick(id = R.id.online_pay_pay)
        public void actionPay(View v) {
            viewCallback.onPay();
        }

        @InjectClick(id = R.id.online_pay_order)
        public void actionOrder(View v) {
            viewCallback.onOrder();
        }
    }
}
