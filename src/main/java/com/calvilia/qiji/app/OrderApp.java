/*
 * Shows the shop orders fetched from the server in three tabs (all, waiting for payment, not
 * effective) and supports pull-to-refresh, opening an order's details, paying, and
 * swipe-to-delete. ViewHandler is both the list adapter and the holder of all list state, and it
 * passes user events to the activity through ViewCallback. Each event triggers one of two
 * InquiryHandler instances, one that fetches and one that deletes. Each handler posts itself on a
 * main-thread Handler and runs a request whose HttpCallback wrapper forwards the outcome to
 * Callback or DeleteCallback, which clears the handler's loading flag and updates ViewHandler.
 * Deleting relies on ViewHandler having recorded the target order and position at the swipe-menu
 * click, before the confirm dialog starts the request.
 */
package com.calvilia.qiji.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.dialog.ConfirmDialog;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.request.ShopOrdersDeleteRequest;
import com.calvilia.qiji.net.request.ShopOrdersInquiryRequest;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult.Res;
import com.calvilia.qiji.net.result.ShopOrdersInquiryResult;
import com.calvilia.qiji.utils.CommonUtil;
import com.calvilia.qiji.view.PullDownRefreshView;

import java.util.ArrayList;
import java.util.List;

@InjectContentView(layout = R.layout.order_app_inquiry)
public class OrderApp extends BaseApp {

    /**
     * Two instances of one class: the one built with only a Callback fetches orders, and the one
     * built with only a DeleteCallback deletes an order.
     */
    private InquiryHandler inquiryHandler, deleteHandler;
    private ViewHandler viewHandler;
    @InjectView(id = R.id.head_title)
    private TextView titleView;

    /**
     * Both methods call finish() so that a later inquiry can be posted. On error the pull-down
     * spinner is stopped here; on success update() stops it.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onInquiryError() {
            inquiryHandler.finish();
            viewHandler.pullDownRefreshView.finishRefresh();
        }

        @Override
        public void onInquirySuccess(ShopOrdersInquiryResult result) {
            inquiryHandler.finish();
            viewHandler.update(result);
        }
    };
    private final DeleteCallback deleteCallback = new DeleteCallback() {
        @Override
        public void onInquiryError() {
            deleteHandler.finish();
        }

        @Override
        public void onInquirySuccess(HttpResult result) {
            deleteHandler.finish();
            // Removes the row locally at the position stored by onMenuItemClick, resolved against
            // whichever tab is selected now.
            viewHandler.deleteItem(viewHandler.getDeletePosition());
        }
    };
    private final ViewCallback viewCallback = new ViewCallback() {
        @Override
        public void onInquiry() {
            // Pull-down refresh and confirmed deletions reach the handlers through these methods;
            // a delay of 0 posts the request right away.
            inquiryHandler.inquiry(0);
        }

        @Override
        public void onDelete() {
            deleteHandler.inquiry(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.pay_order_inquiry);
        // ViewHandler is created first because both handlers keep a reference to it and the
        // callbacks above call into it.
        viewHandler = new ViewHandler(this, getWindow().getDecorView(), viewCallback);
        inquiryHandler = new InquiryHandler(this, viewHandler, callback, null);
        deleteHandler = new InquiryHandler(this, viewHandler, null, deleteCallback);
        // The first fetch is posted with a 200 ms delay rather than run inside onCreate.
        inquiryHandler.inquiry(200);
    }

    @InjectClick(id = R.id.head_back)
    public void actionBack(View v) {
        finish();
    }

    /**
     * Posts its request onto the main looper and sends at most one request per instance at a time,
     * guarded by the loading flag.
     */
    private static class InquiryHandler implements Runnable {

        private final Handler handler = new Handler();
        private final Context context;
        private final Callback callback;
        private final DeleteCallback deleteCallback;
        private final ViewHandler viewHandler;
        /**
         * Set when a request is posted and cleared only by finish() from a callback. Calls to
         * inquiry() in between are ignored, so repeated pulls or double confirmations send a
         * single request.
         */
        private boolean loading = false;

        public InquiryHandler(Context context, ViewHandler viewHandler, Callback callback, DeleteCallback deleteCallback) {
            this.context = context;
            this.callback = callback;
            this.deleteCallback = deleteCallback;
            this.viewHandler = viewHandler;
        }

        public synchronized void finish() {
            this.loading = false;
        }

        /**
         * Synchronized so that checking and setting loading happen as one step.
         */
        public synchronized void inquiry(long delayMillis) {
            if (!loading) {
                loading = true;
                handler.postDelayed(this, delayMillis);
            }
        }

        @Override
        public void run() {
            // The mode is chosen by which callback is non-null; onCreate passes exactly one for
            // each instance.
            if (callback != null) {
                ShopOrdersInquiryRequest request = new ShopOrdersInquiryRequest(context);
                InquiryCallback callback = new InquiryCallback(context, this.callback);
                request.asyncExecute(callback);
            } else if (deleteCallback != null) {
                ShopOrdersDeleteRequest request = new ShopOrdersDeleteRequest(context);
                // The order id is read when the request runs, from the deleteRes recorded at the
                // swipe-menu click.
                request.setOrdersId(viewHandler.getDeleteRes().getId());
                DeleteCommitCallback callback = new DeleteCommitCallback(context, deleteCallback);
                request.asyncExecute(callback);
            }
        }
    }




    /**
     * Scans for the first order with a matching id and removes only that one; nothing happens when
     * no id matches. Used to keep a second list in step after a delete.
     */
    private void deleteOrder(String id, List<Res> ress){
        for (int i = 0; i < ress.size(); i++) {
            if (id.equals(ress.get(i).getId())){
                ress.remove(i);
                break;
            }
        }
    }

    class ViewHandler extends BaseAdapter implements PullDownRefreshView.OnPullDownRefreshListener,
            AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

        /**
         * ress holds every order from the last fetch. waitRess and notEffectRess are the status 0
         * and status 1 subsets rebuilt from it, so status 2 orders appear only in ress.
         */
        private List<Res> ress = new ArrayList<>();
        private List<Res> waitRess = new ArrayList<>();
        private List<Res> notEffectRess = new ArrayList<>();
        // Selected tab: 0 = waiting for payment, 1 = not effective, 3 = all orders
        private int tag = 3;
        private LayoutInflater layoutInflater;
        /**
         * The order last resolved by updateRes. Every getView call overwrites it, so it has to be
         * read right after it is set.
         */
        private Res res;
        private Res deleteRes;
        @InjectView(id = R.id.order_list)
        private SwipeMenuListView listView;
        private int screenWidth;
        @InjectView(id = R.id.textViewAll)
        private TextView allView;
        @InjectView(id = R.id.textViewWait)
        private TextView waitView;
        @InjectView(id = R.id.textViewNotEffect)
        private TextView notEffectView;
        @InjectView(id = R.id.lineView)
        private View lineView;
        /**
         * Layout params of the tab underline, reused and changed by the three tab actions.
         */
        private FrameLayout.LayoutParams params;
        private Cache cache;
        @InjectView(id = R.id.service_pull)
        private PullDownRefreshView pullDownRefreshView;
        private int deletePosition;
        private ViewCallback viewCallback;

        public ViewHandler(final Context context, View v, ViewCallback viewCallback) {
            Inject.init(this, v);
            cache = CacheHelper.getInstance(context);
            this.listView.setAdapter(this);
            this.listView.setOnItemClickListener(this);
            this.listView.setOnMenuItemClickListener(this);
            this.viewCallback = viewCallback;

            this.layoutInflater = LayoutInflater.from(context);
            this.pullDownRefreshView.setOnPullDownRefreshListener(this);
            this.pullDownRefreshView.setRectColor(v.getResources().getColor(R.color.head_background));
            setSelected(allView);
            this.params = (FrameLayout.LayoutParams) this.lineView.getLayoutParams();

            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // Only view type 0 gets a delete item, and getItemViewType gives 0 only to
                    // status 0 orders, so only orders waiting for payment can be swiped to delete.
                    switch (menu.getViewType()) {
                        case 0: {
                            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                            deleteItem.setWidth(CommonUtil.dp2px(context, 90));
                            deleteItem.setIcon(R.drawable.ic_delete);
                            menu.addMenuItem(deleteItem);
                            break;
                        }
                    }
                }
            };
            this.listView.setMenuCreator(creator);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Full screen width in pixels, used to place the tab underline at thirds of the
            // screen.
            this.screenWidth = dm.widthPixels;
        }

        public Res getDeleteRes() {
            return deleteRes;
        }

        public int getDeletePosition() {
            return deletePosition;
        }

        public void setDeletePosition(int deletePosition) {
            this.deletePosition = deletePosition;
        }

        /**
         * Replaces the whole order list, rebuilds both subsets, redraws, and stops the refresh
         * animation.
         */
        public void update(ShopOrdersInquiryResult result) {
            this.pullDownRefreshView.finishRefresh();
            this.ress.clear();
            this.ress.addAll(result.getRes());
            updateOtherData();
            notifyDataSetChanged();
        }

        private void updateOtherData(){
            waitRess.clear();
            notEffectRess.clear();

            for (Res res : ress) {
                if (res.getStatus() == 0){
                    waitRess.add(res);
                } else if (res.getStatus() == 1){
                    notEffectRess.add(res);
                }
            }
        }

        /**
         * Takes the delete target from the list of the current tab. Only tags 0 and 3 are handled
         * because rows under tab 1 all have status 1 and get no delete menu.
         */
        private void updateDeleteRes(int position){
            if (tag == 0) {
                this.deleteRes = waitRess.get(position);
            } else if (tag == 3){
                this.deleteRes = ress.get(position);
            }
        }

        /**
         * Maps an adapter position to an order in the list shown by the current tab; any tag other
         * than 0 or 1 reads the full list.
         */
        private void updateRes(int position){
            if (tag == 0) {
                this.res = waitRess.get(position);
            } else if (tag == 1){
                this.res = notEffectRess.get(position);
            } else {
                this.res = ress.get(position);
            }
        }

        /**
         * Keeps the lists in step: under tab 0 the order's copy in ress is removed by id, and
         * under tab 3 a status 0 order's copy in waitRess is removed by id. notEffectRess is
         * untouched, since its rows cannot be deleted.
         */
        public void deleteItem(int position){
            if (tag == 0){
                deleteOrder(waitRess.get(position).getId(), ress);
                waitRess.remove(position);
            } else if (tag == 3){
                boolean isWait = ress.get(position).getStatus() == 0;
                if (isWait) {
                    deleteOrder(ress.get(position).getId(), waitRess);
                }
                ress.remove(position);
            }
            notifyDataSetChanged();
        }

        @InjectClick(id = R.id.textViewAll)
        public void actionAll(View v) {
            this.params.width = CommonUtil.dp2px(getApplicationContext(), 110);
            // The underline's left margin is 0, one third, or two thirds of the screen width; on a
            // 1080 pixel screen that is 0, 360 or 720. The top margin stays at 140 pixels.
            this.params.setMargins(0, 140, 0, 0);
            this.lineView.setLayoutParams(this.params);
            setSelected(allView);
            this.tag = 3;
            notifyDataSetChanged();
        }

        @InjectClick(id = R.id.textViewWait)
        public void actionWait(View v) {
            this.params.width = CommonUtil.dp2px(getApplicationContext(), 110);
            this.params.setMargins(this.screenWidth * 1 / 3, 140, 0, 0);
            this.lineView.setLayoutParams(this.params);
            setSelected(this.waitView);
            this.tag = 0;
            notifyDataSetChanged();
        }

        @InjectClick(id = R.id.textViewNotEffect)
        public void actionNotEffect(View v) {
            this.params.width = CommonUtil.dp2px(getApplicationContext(), 120);
            this.params.setMargins(this.screenWidth * 2 / 3, 140, 0, 0);
            this.lineView.setLayoutParams(this.params);
            setSelected(this.notEffectView);
            this.tag = 1;
            notifyDataSetChanged();
        }

        private void setSelected(View v) {
            allView.setSelected(false);
            waitView.setSelected(false);
            notEffectView.setSelected(false);
            v.setSelected(true);
        }

        @Override
        public void onPullDownRefresh() {
            viewCallback.onInquiry();
        }

        @Override
        public int getCount() {
            // The row count follows the tag; 3, and any value other than 0 or 1, shows the full
            // list.
            return this.tag == 0 ? waitRess.size() : tag == 1 ? notEffectRess.size() : ress.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Gives 0 for status 0 orders and 1 for all others within the current tab's list,
            // which stays inside the two types declared above.
            return this.tag == 0 ? waitRess.get(position).getStatus() == 0 ? 0 : 1 : tag == 1 ? (notEffectRess.get(position).getStatus() == 0 ? 0 : 1) : (ress.get(position).getStatus() == 0 ? 0 : 1);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Sets the shared res for this row; everything below reads it.
            updateRes(position);
            // The terminal is looked up in the cache by the order's tid, and its alias and icon
            // fill the row.
            final Terminal entity = cache.findTerminalByTid(res.getTid());
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.order_app_inquiry_item, parent, false);
            }
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.leftImageView);
            TextView typeView = (TextView) convertView.findViewById(R.id.typeTextView);
            TextView terminalNameView = (TextView) convertView.findViewById(R.id.tidTextView);
            TextView totalPriceView = (TextView) convertView.findViewById(R.id.totalPriceTextView);
            TextView statusView = (TextView) convertView.findViewById(R.id.statusTextView);
            final Button toPayView = (Button) convertView.findViewById(R.id.toPayView);
            // The position is stored on the button so that the click handler can resolve the order
            // at click time, because res will by then hold another row.
            toPayView.setTag(position);

            typeView.setText(res.getOrderTitle());
            terminalNameView.setText(entity.getAlias());
            totalPriceView.setText(totalPriceView.getContext().getString(R.string.pay_all_price, res.getTotalPrice()));
            // The pay button appears only for status 0 orders; INVISIBLE keeps its space in the
            // row layout.
            if (res.getStatus() == 0) {
                toPayView.setVisibility(View.VISIBLE);
            } else {
                toPayView.setVisibility(View.INVISIBLE);
            }
            toPayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateRes((int) toPayView.getTag());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("res", res);
                    intent.setClass(OrderApp.this, PayServiceOrderApp.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            switch (res.getStatus()) {
                case 0:
                    statusView.setText(R.string.pay_wait);
                    break;
                case 1:
                    statusView.setText(R.string.pay_no_effect);
                    break;
                case 2:
                    statusView.setText(R.string.pay_effect);
                    break;
            }

            // Terminal statuses 3 and 4 use the plain icon set and all other statuses use the _sel
            // set. Within each set, icons 1, 2 and 3 pick a specific image and any other value
            // picks the motorcycle image.
            if (entity.getTerminalStatus() == 3 || entity.getTerminalStatus() == 4) {
                switch (entity.getTerminalIcon()) {
                    case 1: {
                        avatarView.setImageResource(R.drawable.iv_terminal_female);
                        break;
                    }
                    case 2: {
                        avatarView.setImageResource(R.drawable.iv_terminal_man);
                        break;
                    }
                    case 3: {
                        avatarView.setImageResource(R.drawable.iv_terminal_electrombile);
                        break;
                    }
                    default: {
                        avatarView.setImageResource(R.drawable.iv_terminal_motorcycle);
                        break;
                    }
                }
            } else {
                switch (entity.getTerminalIcon()) {
                    case 1: {
                        avatarView.setImageResource(R.drawable.iv_terminal_female_sel);
                        break;
                    }
                    case 2: {
                        avatarView.setImageResource(R.drawable.iv_terminal_man_sel);
                        break;
                    }
                    case 3: {
                        avatarView.setImageResource(R.drawable.iv_terminal_electrombile_sel);
                        break;
                    }
                    default: {
                        avatarView.setImageResource(R.drawable.iv_terminal_motorcycle_sel);
                        break;
                    }
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail screen for the tapped order, passing it as the parcelable extra
            // res.
            updateRes(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("res", res);
            intent.setClass(OrderApp.this, OrderDetailApp.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private ConfirmDialog.OnClickListener deleteListener = new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                // Only the positive button starts the delete; the target was already recorded when
                // the menu was clicked.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    viewCallback.onDelete();
                }
            }
        };

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:
                    // Position and order are recorded before the dialog opens, because the delete
                    // request and the local removal run only after confirmation.
                    setDeletePosition(position);
                    updateDeleteRes(position);
                    new ConfirmDialog.Builder(OrderApp.this)
                            .setMessage(R.string.pay_delete)
                            .setListener(deleteListener)
                            .build().show();
                    notifyDataSetChanged();
                    break;

            }
            return false;
        }
    }
    /**
     * Adapts HttpCallback to Callback: success forwards the result, while cancel and error run the
     * base handling first and then report an error, which clears the fetching handler's loading
     * flag.
     */
    private static class InquiryCallback extends HttpCallback<ShopOrdersInquiryResult> {

        private Callback callback;

        public InquiryCallback(Context context, Callback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onSuccess(ShopOrdersInquiryResult result) {
            callback.onInquirySuccess(result);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            callback.onInquiryError();
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            callback.onInquiryError();
        }
    }
    /**
     * Same adaptation as InquiryCallback for the delete request, forwarding to DeleteCallback.
     */
    private static class DeleteCommitCallback extends HttpCallback<HttpResult> {

        private DeleteCallback callback;

        public DeleteCommitCallback(Context context, DeleteCallback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onSuccess(HttpResult result) {
           callback.onInquirySuccess(result);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            callback.onInquiryError();
        }

        @Override
        public void onError(String error) {
            super.onError(error);
            callback.onInquiryError();
        }
    }
    /**
     * Implemented by the activity's callback field and called from InquiryCallback.
     */
    private interface Callback {

        void onInquirySuccess(ShopOrdersInquiryResult result);

        void onInquiryError();

    }
    private interface DeleteCallback {

        void onInquirySuccess(HttpResult result);

        void onInquiryError();

    }
    /**
     * Carries refresh and confirmed-delete events from ViewHandler to the activity.
     */
    private interface ViewCallback {

        void onInquiry();
        void onDelete();

    }
}
