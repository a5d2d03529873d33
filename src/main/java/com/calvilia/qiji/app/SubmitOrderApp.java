/*
 * Order confirmation screen that lists the cached service and insurance goods under one header per
 * group and lets each good be swiped away. A footer shows the selected terminal and a submit
 * button. Tapping submit goes through viewCallback to InquiryHandler, which counts goods by id
 * into cart entries and sends a ShopOrdersCommitRequest for that terminal. On success, callback
 * opens PayServiceOrderApp with the result and clears both goods lists; on error or cancel it only
 * releases the handler. InquiryHandler's loading flag drops further taps while a request is
 * pending.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.ShopOrdersCommitRequest;
import com.calvilia.qiji.net.result.ShopGoodsResult;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@InjectContentView(layout = R.layout.submit_order_app)
public class SubmitOrderApp extends BaseApp {

    @InjectView(id = R.id.head_title)
    private TextView titleView;

    @InjectClick(id = R.id.head_back)
    public void actionBack(View view) {
        finish();
    }

    private Cache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.pay_submit_order);
        cache = CacheHelper.getInstance(getApplicationContext());
        // ViewHandler wires the list and footer itself, so no reference to it is kept.
        // viewCallback and callback are field initialisers, already set when onCreate runs even
        // though they are declared lower down.
        new ViewHandler(this, getWindow().getDecorView(), viewCallback);

        // Assigned after ViewHandler is built; viewCallback reads inquiryHandler only when the
        // footer is tapped, by which time it is set.
        inquiryHandler = new InquiryHandler(this, callback);
    }

    /**
     * 视图触发器.
     */
    private interface ViewCallback {
        void onPayOrder();
    }

    /**
     * View控制器.
     */
    class ViewHandler implements SwipeMenuListView.OnMenuItemClickListener {

        private LayoutInflater layoutInflater;
        @InjectView(id = R.id.good_list)
        private SwipeMenuListView mListView;
        /**
         * Rows read by GoodAdapter, with headers and goods mixed; a row's index here is its list
         * position, and the footer comes after the last row.
         */
        private final List<Item> mData = new ArrayList<Item>();

        private ViewCallback viewCallback;
        private GoodAdapter mAdapter;
        private View footView;

        public ViewHandler(Context context, View v, ViewCallback viewCallback) {
            Inject.init(this, v);
            this.viewCallback = viewCallback;

            layoutInflater = LayoutInflater.from(context);

            mAdapter = new GoodAdapter();
            // Inflated with mListView as parent for its layout params but not attached;
            // addFooterView attaches it.
            footView = layoutInflater.inflate(R.layout.list_footer_submit_order, mListView, false);
            new FooterViewHandler(context, footView, ViewHandler.this.viewCallback);
            // The footer is added before setAdapter because older ListView versions refuse footers
            // added after an adapter is set. It is passed as non-selectable.
            mListView.addFooterView(footView, mListView, false);

            mListView.setAdapter(mAdapter);

            mListView.setOnMenuItemClickListener(ViewHandler.this);
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // Only good rows get the delete button; header rows get an empty menu.
                    switch (menu.getViewType()) {
                        case Item.TYPE_ITEM:
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    getApplicationContext());
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                                    0x3F, 0x25)));
                            // Keeps the button 90 dp wide on every screen, for example 180 px at
                            // density 2.
                            deleteItem.setWidth(dp2px(90));
                            deleteItem.setIcon(R.drawable.ic_delete);
                            menu.addMenuItem(deleteItem);
                            break;

                        default:
                            break;
                    }
                }
            };


            mListView.setMenuCreator(creator);

            updateList();
        }


        private void updateList() {
            List<ShopGoodsResult.Good> servicelist = cache.findServiceGoods();
            List<Item> list = new ArrayList<Item>();
            // A group that is null or empty gets no header.
            if (servicelist != null && servicelist.size() > 0) {
                String name = getResources().getString(R.string.pay_service);
                Item topName = new Item(Item.TYPE_HEAD, name);
                list.add(topName);
                for (ShopGoodsResult.Good good : servicelist) {
                    Item item = new Item(Item.TYPE_ITEM, good.getName(), good.getPrice(), good.getGoodsId());
                    list.add(item);
                }
            }
            List<ShopGoodsResult.Good> insuranceList = cache.findInsuranceGoods();
            if (insuranceList != null && insuranceList.size() > 0) {
                String name = getResources().getString(R.string.pay_insurance);
                Item topName = new Item(Item.TYPE_HEAD, name);
                list.add(topName);
                for (ShopGoodsResult.Good good : insuranceList) {
                    Item item = new Item(Item.TYPE_ITEM, good.getName(), good.getPrice(), good.getGoodsId());
                    list.add(item);
                }
            }
            updateData(list);
        }


        public void updateData(List<Item> data) {
            // mData is refilled in place because the adapter reads it directly;
            // notifyDataSetChanged then redraws the list.
            mData.clear();
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }

        private int dp2px(int dp) {
            // Scales dp by the screen density and truncates the result to whole pixels.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    getResources().getDisplayMetrics());
        }

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0:// 删除
                    // Index 0 is the only menu item. The row's id goes to both removals with an
                    // index into each list: service rows sit after one header, giving position -
                    // 1, and insurance rows sit after both headers and all services.
                    List<ShopGoodsResult.Good> servicelist = cache.findServiceGoods();
                    cache.removeServiceGoods(mData.get(position).getId(),  position - 1);
                    if (servicelist != null) {
                        // Using the rows above, deleting position 4 passes insurance index 4 - 2 -
                        // 2 = 0 and service index 3.
                        cache.removeInsuranceGoods(mData.get(position).getId(), position - 2 - servicelist.size());
                    } else {
                        cache.removeInsuranceGoods(mData.get(position).getId(), position - 1);
                    }
                    // The rows are built again from the cache, so a group left empty loses its
                    // header and the index math above holds for the next delete.
                    updateList();
                    break;
            }
            return false;
        }


        /**
         * 列表项目.
         */
        class Item {

            /**
             * These values double as adapter view types, so they must stay within 0 to
             * getViewTypeCount() - 1.
             */
            public static final int TYPE_HEAD = 0;
            public static final int TYPE_ITEM = 1;

            /**
             * Instantiates a new model.
             *
             * @param type 类型
             * @param name 名称
             */
            public Item(int type, String name) {
                this.type = type;
                this.name = name;
            }

            /**
             * Used for good rows; header rows use the two-argument form and keep price 0 and id
             * null.
             */
            public Item(int type, String name, float price, String id) {
                this.type = type;
                this.name = name;
                this.price = price;
                this.id = id;
            }

            private final int type;
            private final String name;
            private float price;
            private String id;


            public int getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public float getPrice() {
                return price;
            }

            public String getId() {
                return id;
            }
        }

        class FooterViewHandler {
            @InjectView(id = R.id.item_avatar)
            private ImageView avatarView;
            @InjectView(id = R.id.item_name)
            private TextView nameView;
            @InjectView(id = R.id.item_detail)
            private TextView snView;
            @InjectView(id = R.id.item_status)
            private TextView statusView;
            private ViewCallback viewCallback;

            public FooterViewHandler(Context context, View v, ViewCallback viewCallback) {
                // Binds the footer's own views and its submit click from the inflated footer.
                Inject.init(this, v);
                this.viewCallback = viewCallback;
                initView(context);
            }

            @InjectClick(id = R.id.list_footer_submit_order)
            public void actionSubmit(View v) {
                viewCallback.onPayOrder();
            }

            private void initView(Context context) {
                // The footer shows the terminal found when it is built and is not refreshed
                // afterwards.
                Terminal entity = CacheHelper.getInstance(context).findGoodTerminalBySwitch();
                nameView.setText(entity.getAlias());
                snView.setText(entity.getSn());
                // Status 3 and 4 pick the power-off and offline badges; any other value shows
                // online.
                switch (entity.getTerminalStatus()) {
                    case 3: // 断电
                        statusView.setBackgroundResource(R.drawable.status_power_off);
                        statusView.setText(R.string.status_power_off);
                        break;
                    case 4: // 离线
                        statusView.setBackgroundResource(R.drawable.status_offline);
                        statusView.setText(R.string.status_offline);
                        break;
                    default: // 在线
                        statusView.setBackgroundResource(R.drawable.status_online);
                        statusView.setText(R.string.status_online);
                }

                // Those same two statuses choose the plain icons, and all others use the _sel
                // variants. Within each set, icons 1, 2 and 3 have their own drawable and any
                // other value falls back to the motorcycle one.
                if (entity.getTerminalStatus() == 3 || entity.getTerminalStatus() == 4) {
                    switch (entity.getTerminalIcon()) {
                        case 1: // 女式车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_female);
                            break;
                        case 2: // 男士车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_man);
                            break;
                        case 3: // 电瓶车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_electrombile);
                            break;
                        default: // 摩托车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_motorcycle);
                            break;
                    }
                } else {
                    switch (entity.getTerminalIcon()) {
                        case 1: // 女式车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_female_sel);
                            break;
                        case 2: // 男士车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_man_sel);
                            break;
                        case 3: // 电瓶车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_electrombile_sel);
                            break;
                        default: // 摩托车图标
                            avatarView.setImageResource(R.drawable.iv_terminal_motorcycle_sel);
                            break;
                    }
                }
            }
        }


        /**
         * 列表适配器.
         */
        class GoodAdapter extends BaseAdapter {

            // Adapter override
            @Override
            public int getCount() {
                // Counts rows only; ListView places the footer around this adapter.
                return mData.size();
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
            public int getViewTypeCount() {
                // With two types, ListView only hands getView a recycled view built for the same
                // type as the row.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Returns TYPE_HEAD or TYPE_ITEM, which are 0 and 1 and so within the count above.
                Item item = mData.get(position);
                return item.getType();
            }

            private View onCreateHeadView(int position, View convertView,
                                          ViewGroup parent) {
                View view;
                // A header layout is inflated only when no view is recycled.
                if (convertView == null) {
                    view = layoutInflater.inflate(R.layout.submit_order_app_list_head,
                            parent, false);
                    convertView = view;
                } else {
                    view = convertView;
                }

                return view;
            }

            private void onBindHeadView(View convertView, Item item) {
                TextView headView = (TextView) convertView.findViewById(R.id.head);
                headView.setText(item.getName());
            }

            private View onCreateItemView(int position, View convertView,
                                          ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = layoutInflater.inflate(R.layout.commit_good_item, parent, false);
                    convertView = view;
                } else {
                    view = convertView;
                }

                return view;
            }

            private void onBindItemView(View convertView, Item item) {
                TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
                nameView.setText(item.getName());

                TextView rmbView = (TextView) convertView.findViewById(R.id.rmbView);
                // The price is formatted through the pay_good_price string with the float as its
                // argument.
                rmbView.setText(rmbView.getContext().getString(R.string.pay_good_price, item.getPrice()));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Item item = mData.get(position);
                View view;
                // Any type other than TYPE_ITEM is drawn as a header.
                switch (item.getType()) {
                    case Item.TYPE_ITEM:
                        view = onCreateItemView(position, convertView, parent);
                        onBindItemView(view, item);
                        break;

                    default: // Item.TYPE_HEAD
                        view = onCreateHeadView(position, convertView, parent);
                        onBindHeadView(view, item);
                        break;
                }

                return view;
            }
        }
    }

    /**
     * Outcome of the order commit; each path clears InquiryHandler's loading flag.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onInquiryError() {
            // Clearing the flag lets the user tap submit again.
            inquiryHandler.finish();
        }

        @Override
        public void onInquirySuccess(ShopOrdersCommitResult result) {
            inquiryHandler.finish();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The commit result's res object goes to the pay screen under the key res.
            bundle.putParcelable("res", result.getRes());
            intent.setClass(SubmitOrderApp.this, PayServiceOrderApp.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            // Goods are cleared only after a successful commit, so a failed one keeps the cart.
            cache.clearServiceGoods();
            cache.clearInsuranceGoods();
        }
    };

    private final ViewCallback viewCallback = new ViewCallback() {
        @Override
        public void onPayOrder() { // 立即支付
            // With no delay, the request is posted to run at the next turn of the main looper.
            inquiryHandler.inquiry(0);
        }
    };


    private InquiryHandler inquiryHandler;

    private interface Callback {
        void onInquiryError();
        void onInquirySuccess(ShopOrdersCommitResult result);
    }

    /**
     * Turns the HTTP outcome into the screen's Callback, mapping cancel and error both to
     * onInquiryError.
     */
    private static class InquiryCallback extends HttpCallback<ShopOrdersCommitResult> {

        private Callback callback;

        public InquiryCallback(Context context, Callback callback) {
            super(context);
            this.callback = callback;
        }

        @Override
        public void onCancel() {
            // The base class handles the cancel first, then the screen is told to re-enable
            // submit.
            super.onCancel();
            callback.onInquiryError();
        }

        @Override
        public void onError(String message) {
            super.onError(message);
            callback.onInquiryError();
        }

        @Override
        public void onSuccess(ShopOrdersCommitResult result) {
            callback.onInquirySuccess(result);
        }
    }

    /**
     * 订单提交控制器
     */
    private static class InquiryHandler implements Runnable {
        private final Context context;
        private final Callback callback;
        private final Handler handler;
        /**
         * True from inquiry until finish; both methods are synchronized on this handler.
         */
        private boolean loading;

        /**
         * Instantiates a new inquiry handler.
         *
         * @param context the context
         * @param callback the callback
         */
        public InquiryHandler(Context context, Callback callback) {
            // Bound to the creating thread, the main thread from onCreate, so run executes there.
            handler = new Handler();
            loading = false;

            this.context = context;
            this.callback = callback;
        }

        /** Finish the handler. */
        public synchronized void finish() {
            loading = false;
        }

        /**
         * Inquiry.
         */
        public synchronized void inquiry(long delayMillis) {
            // Taps while a request is pending are dropped; every outcome must reach finish or
            // submit stays blocked.
            if (!loading) {
                loading = true;
                handler.postDelayed(this, delayMillis);
            }
        }

        @Override
        public void run() {
            // The terminal and both goods lists are read when run executes, so deletions made
            // before the tap are included.
            Terminal terminal = CacheHelper.getInstance(context).findGoodTerminalBySwitch();
            List<ShopGoodsResult.Good> serviceList = CacheHelper.getInstance(context).findServiceGoods();
            List<ShopGoodsResult.Good> insuranceList = CacheHelper.getInstance(context).findInsuranceGoods();
            List<ShopOrdersCommitRequest.Cart> cartList = new ArrayList<>();
            // Counts each goods id over both lists; for example, services A, A and insurance B
            // give A=2 and B=1.
            Map<String, Integer> map = new HashMap<>();
            if (serviceList != null && serviceList.size() > 0) {
                for (ShopGoodsResult.Good good : serviceList) {
                    boolean contains = map.containsKey(good.getGoodsId());
                    if (!contains) {
                        map.put(good.getGoodsId(), 1);
                    } else {
                        // containsKey above guarantees the key is present, so unboxing the stored
                        // count has a value to read.
                        int count = map.get(good.getGoodsId());
                        map.put(good.getGoodsId(), ++count);
                    }
                }
            }
            if (insuranceList != null && insuranceList.size() > 0) {
                for (ShopGoodsResult.Good good : insuranceList) {
                    boolean contains = map.containsKey(good.getGoodsId());

                    if (!contains) {
                        map.put(good.getGoodsId(), 1);
                    } else {
                        int count = map.get(good.getGoodsId());
                        map.put(good.getGoodsId(), ++count);
                    }
                }
            }
            // One cart entry per distinct id; a HashMap gives no fixed order for them.
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                ShopOrdersCommitRequest.Cart cart = new ShopOrdersCommitRequest.Cart();
                cart.setGoodsId(entry.getKey());
                cart.setCount(entry.getValue());

                cartList.add(cart);
            }


            ShopOrdersCommitRequest shopOrdersCommitRequest = new ShopOrdersCommitRequest(context);
            shopOrdersCommitRequest.setTid(terminal.getTid());
            shopOrdersCommitRequest.setCart(cartList);
            // A new callback for each request carries the outcome back to callback, which calls
            // finish.
            InquiryCallback callback = new InquiryCallback(context, this.callback);
            // Runs asynchronously; loading stays true until the callback fires.
            shopOrdersCommitRequest.asyncExecute(callback);
        }
    }

}
