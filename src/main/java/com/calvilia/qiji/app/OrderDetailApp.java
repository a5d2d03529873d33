/*
 * Shows the details of one order received as the Parcelable extra "res": a header with the
 * terminal, total price, id, date, title and status, a list of the order's lines grouped under
 * service and insurance headings, and a footer pay button. ViewHandler reads res first and then
 * builds the header handler, the footer handler and the list rows. Its non-static inner classes
 * read res and cache straight from it, so that order of construction must hold. The pay button
 * forwards the same res to PayServiceOrderApp and closes this screen.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.Terminal;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 订单详情界面 */
@InjectContentView(layout = R.layout.order_app_inquiry_detail)
public class OrderDetailApp extends BaseApp {
	
	/**
	 * Shared formatter for the header's order date; it prints only year, month and day, so the
	 * time of day in createTime is dropped.
	 */
	public static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	
	@InjectView(id = R.id.head_title)
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.pay_order_detail);
		// The decor view is the root the adapter's injected views are found under; setting the
		// handler as the ListView's adapter keeps it alive, so no field holds it.
		new ViewHandler(this, getWindow().getDecorView());
	}
	
	@InjectClick(id = R.id.head_back)
	public void actionBack(View v) {
		finish();
	}
	
	/**
	 * Adapter over a flat list of heading rows and order-name rows; HeaderViewHandler and
	 * FooterViewHandler are inner classes that read its res and cache fields.
	 */
	class ViewHandler extends BaseAdapter{
		
		@InjectView(id = R.id.order_detail_list)
		private ListView listView;
		
		private final List<Item> mData = new ArrayList<Item>();
		private LayoutInflater layoutInflater;
		private ShopOrdersCommitResult.Res res;
		private List<ShopOrdersCommitResult.Res.Order> serviceOrders = new ArrayList<ShopOrdersCommitResult.Res.Order>();
		private List<ShopOrdersCommitResult.Res.Order> insuranceOrders = new ArrayList<ShopOrdersCommitResult.Res.Order>();
		private View headerView;
		private Cache cache;
		private View footerView;
		
		public ViewHandler(Context context, View v) {
			Inject.init(this, v);
			// res is loaded first because HeaderViewHandler, FooterViewHandler and updateList all
			// dereference it.
			updateDataFromOtherApp();
			// Must be set before the header handler is built, since its initData looks up the
			// terminal through cache.
			cache = CacheHelper.getInstance(context);
			layoutInflater = LayoutInflater.from(context);
			//初始化头部
			headerView = layoutInflater.inflate(R.layout.order_app_inquiry_detail_header, listView, false);
			new HeaderViewHandler(headerView);
			// Added before setAdapter below, which older platform versions require; the false flag
			// makes the header unselectable.
			listView.addHeaderView(headerView, listView, false);
			//初始化底部
			footerView = layoutInflater.inflate(R.layout.order_app_inquiry_detail_footer, listView, false);
			new FooterViewHandler(footerView);
			listView.addFooterView(footerView, listView, false);
			
			listView.setAdapter(this);
			updateList();
		}
		
		/** 设置数据信息 */
		private void updateList() {
			// Orders of type 0 go to the service group and type 1 to the insurance group; any
			// other type is left out of the list.
			for (ShopOrdersCommitResult.Res.Order order:res.getOrders()) {
				if (order.getType() == 0) {
					serviceOrders.add(order);
				} else if (order.getType() == 1) {
					insuranceOrders.add(order);
				}
			}
			// Flattens the groups into rows: each non-empty group adds a heading row followed by
			// one row per order name. For example, orders of types 0, 1, 0 named a, b, c yield
			// service heading, a, c, insurance heading, b; an empty group adds no heading.
			List<Item> items = new ArrayList<Item>();
			if (serviceOrders!=null&&serviceOrders.size()>0) {
				String name = getResources().getString(R.string.pay_service);
				Item item = new Item(Item.TYPE_HEAD, name);
				items.add(item);
				for (ShopOrdersCommitResult.Res.Order order:serviceOrders) {
					Item orderItem = new Item(Item.TYPE_ITEM, order.getName());
					items.add(orderItem);
				}
			}
			if (insuranceOrders!=null&&insuranceOrders.size()>0) {
				String name = getResources().getString(R.string.pay_insurance);
				Item item = new Item(Item.TYPE_HEAD, name);
				items.add(item);
				for (ShopOrdersCommitResult.Res.Order order:insuranceOrders) {
					Item orderItem = new Item(Item.TYPE_ITEM, order.getName());
					items.add(orderItem);
				}
			}
			updateData(items);
		}
		
		public void updateData(List<Item> data) {
			mData.clear();
			mData.addAll(data);
			notifyDataSetChanged();
		}
		
		/** 头数据初始化 */
		private void updateDataFromOtherApp() {
			// The starting Intent must carry a "res" extra; every later step of the constructor
			// reads it.
			res = getIntent().getParcelableExtra("res");
		}
		
		@Override
		public int getCount() {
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
			// Two layouts, matching Item.TYPE_HEAD (0) and TYPE_ITEM (1); getItemViewType returns
			// the row's type, which must stay below this count.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			Item item = mData.get(position);
			return item.getType();
		}
		
		private View onCreateHeadView(int position, View convertView, ViewGroup parent) {
			// Because getItemViewType keeps the two layouts apart, a recycled convertView here is
			// already a heading view and is reused as is.
			return (convertView==null? layoutInflater.inflate(R.layout.order_app_inquiry_detail_item_head, parent, false):convertView);
		}
		
		private void onBindHeadView(View convertView, Item item) {
			TextView headTextView = (TextView) convertView.findViewById(R.id.head);
			headTextView.setText(item.getName());
		}
		
		private View onCreateItemView(int position, View convertView, ViewGroup parent) {
			return (convertView==null? layoutInflater.inflate(R.layout.order_app_inquiry_detail_item, parent, false):convertView);
		}
		
		private void onBindItemView(View convertView, Item item) {
			TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
			nameView.setText(item.getName());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = mData.get(position);
			View view;
			switch (item.getType()) {
				case Item.TYPE_HEAD:
					view = onCreateHeadView(position, convertView, parent);
					onBindHeadView(view, item);
					break;
				default:
					view = onCreateItemView(position, convertView, parent);
					onBindItemView(view, item);
					break;
			}
			return view;
		}
		
		/** 每一项数据 */
		class Item{
			public static final int TYPE_HEAD = 0;
			public static final int TYPE_ITEM = 1;
			private final int type;
			private final String name;
			
			public Item(int type,String name) {
				this.type = type;
				this.name = name;
			}
			
			public int getType() {
				return type;
			}
			
			public String getName() {
				return name;
			}
		}
		
		/** 头部视图处理器 */
		class HeaderViewHandler {
			@InjectView(id = R.id.leftImageView)
			private ImageView avatarView;
			@InjectView(id = R.id.tidTextView)
			private TextView terminalNameView;
			@InjectView(id = R.id.totalPriceTextView)
			private TextView totalPriceView;
			@InjectView(id = R.id.orederIdView)
			private TextView orderIdView;
			@InjectView(id = R.id.orderTimeView)
			private TextView orderTimeView;
			@InjectView(id = R.id.typeTextView)
			private TextView typeTextView;
			@InjectView(id = R.id.statusTextView)
			private TextView statusView;
			
			public HeaderViewHandler(View v) {
				Inject.init(this, v);
				initData();
			}
			
			private void initData() {
				// The order's tid finds the terminal in the cache; its alias, status and icon
				// drive the name and avatar below.
				Terminal entity = cache.findTerminalByTid(res.getTid());
				terminalNameView.setText(entity.getAlias());
				// The total price is passed as a format argument to the pay_all_price string.
				totalPriceView.setText(totalPriceView.getContext().getString(R.string.pay_all_price, res.getTotalPrice()));
				orderIdView.setText(res.getId());
				orderTimeView.setText(yyyyMMdd.format(new Date(res.getCreateTime())));
				typeTextView.setText(res.getOrderTitle());
				// Status 0, 1 and 2 map to the waiting, not-in-effect and in-effect labels; any
				// other value leaves the view's text unchanged.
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
				//如果已停机,显示另一种
				if (entity.getTerminalStatus() == 3 || entity.getTerminalStatus() == 4) {
					switch (entity.getTerminalIcon()){
						case 1:
							avatarView.setImageResource(R.drawable.iv_terminal_female);
							break;
						case 2:
							avatarView.setImageResource(R.drawable.iv_terminal_man);
							break;
						case 3:
							avatarView.setImageResource(R.drawable.iv_terminal_electrombile);
							break;
						default:
							avatarView.setImageResource(R.drawable.iv_terminal_motorcycle);
							break;
					}
				}else{
					switch (entity.getTerminalIcon()){
						case 1:
							avatarView.setImageResource(R.drawable.iv_terminal_female_sel);
							break;
						case 2:
							avatarView.setImageResource(R.drawable.iv_terminal_man_sel);
							break;
						case 3:
							avatarView.setImageResource(R.drawable.iv_terminal_electrombile_sel);
							break;
						default:
							avatarView.setImageResource(R.drawable.iv_terminal_motorcycle_sel);
							break;
					}
				}
			}
		}
		
		/** 底部界面处理 */
		class FooterViewHandler{
			@InjectView(id = R.id.payView)
			private Button payView;
			
			public FooterViewHandler(View v) {
				Inject.init(this, v);
				initView();
			}
			
			private void initView() {
				//如果订单处于未缴费状态,则显示按钮
				if (res.getStatus() == 0) {
					payView.setVisibility(View.VISIBLE);
				} else {
					payView.setVisibility(View.GONE);
				}
			}
			
			/** 去支付界面 */
			@InjectClick(id = R.id.payView)
			public void actionPay(View v) {
				// Forwards the same res under the "res" key this screen reads, then finishes so
				// that going back from the payment screen skips this detail view.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("res", res);
				intent.setClass(OrderDetailApp.this, PayServiceOrderApp.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
	}
}
