/*
 * Lists the payable shop types fetched from the server, opens the matching payment screen when one
 * is tapped, and shows the current terminal in a list footer with a link to other payments.
 * InquiryHandler posts the request on a Handler and ignores new requests while one is pending.
 * InquiryCallback relays the result to callback, which clears that flag and either refills the
 * list or stops the pull-down indicator. The view side reaches the activity only through
 * ViewCallback. onCreate must create viewHandler and inquiryHandler before the first inquiry,
 * because both callbacks use them.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.ShopTypeRequest;
import com.calvilia.qiji.net.result.ShopTypeResult;
import com.calvilia.qiji.view.PullDownRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 *  缴费界面。
 */
@InjectContentView(layout = R.layout.pay_app)
public class PayApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;

	private ViewHandler viewHandler;
	private InquiryHandler inquiryHandler;
	/** 视图回调 */
	private final ViewCallback viewCallback = new ViewCallback(){

		@Override
		public void onPayOther() {
			Intent intent = new Intent(PayApp.this,PayOtherApp.class);
			startActivity(intent);
		}

		@Override
		public void onInquiry() {
			inquiryHandler.inquiry(0);
		}

		@Override
		public void onPayService() {
			Intent intent = new Intent(PayApp.this,PayServiceApp.class);
			startActivity(intent);
		}

		@Override
		public void onPayInsurance() {
			Intent intent = new Intent(PayApp.this,PayInsuranceApp.class);
			startActivity(intent);
		}
	};
	
	/** 回调 */
	private final Callback callback = new Callback(){

		@Override
		public void onInquiryError() {
			// Clears the loading flag so the next inquiry can be posted, and stops the pull-down
			// indicator.
			inquiryHandler.finish();
			viewHandler.pullDownRefreshView.finishRefresh();
		}

		@Override
		public void onInquirySuccess(ShopTypeResult result) {
			// The flag is cleared first so a later pull-down can start a new inquiry; updateData
			// also ends the refresh indicator.
			inquiryHandler.finish();
			viewHandler.updateData(result);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.pay);
		View rootView = getWindow().getDecorView();
		viewHandler = new ViewHandler(this, rootView, viewCallback);
		inquiryHandler = new InquiryHandler(this, callback);
		// The first load runs 200 ms after creation; while it is pending, pull-down inquiries are
		// dropped by the loading flag.
		inquiryHandler.inquiry(200);
	}

	@InjectClick(id = R.id.head_back)
	public void actionBack(View v) {
		finish();
	}

	@Override
	public void onResume() {
		// Re-reads the footer's terminal from the cache each time the screen resumes, so the
		// footer matches the cache's current terminal; initData is private but reachable because
		// the handler is nested in this class.
		viewHandler.getFooterViewHandler().initData();
		super.onResume();
	}

	/** 视图处理器 */
	private static class ViewHandler extends BaseAdapter implements AdapterView.OnItemClickListener,PullDownRefreshView.OnPullDownRefreshListener{
		@InjectView(id = R.id.pay_list)
		private ListView listView;
		@InjectView(id = R.id.pay_pull)
		private PullDownRefreshView pullDownRefreshView;
		private ViewCallback viewCallback;
		
		private List<ShopTypeResult.Type> types = new ArrayList<ShopTypeResult.Type>();
		private LayoutInflater layoutInflater;
		private View footView;
		private FooterViewHandler footerViewHandler;

		public ViewHandler(Context context, View v, ViewCallback viewCallback) {
			this.viewCallback = viewCallback;
			Inject.init(this, v);
			layoutInflater = LayoutInflater.from(context);
			footView = layoutInflater.inflate(R.layout.list_foot_view, listView, false);
			footerViewHandler = new FooterViewHandler(context, footView, this.viewCallback);
			// Added before setAdapter, which older platform versions require; false makes the
			// footer unselectable.
			listView.addFooterView(footView, listView, false);
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			pullDownRefreshView.setOnPullDownRefreshListener(this);
			pullDownRefreshView.setRectColor(context.getResources().getColor(R.color.head_background));
		}

		/** 获得底部处理器 */
		public FooterViewHandler getFooterViewHandler() {
			return footerViewHandler;
		}

		public void updateData(ShopTypeResult result) {
			// Ends the pull-down indicator, then replaces every type with the new result.
			pullDownRefreshView.finishRefresh();
			types.clear();
			types.addAll(result.getTypes());
			notifyDataSetChanged();
		}

		@Override
		public void onPullDownRefresh() {
			viewCallback.onInquiry();
		}
		
		@Override
		public int getCount() {
			return types.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopTypeResult.Type type = types.get(position);
			if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.pay_app_item, parent, false);
			}
			TextView typeView = (TextView)convertView.findViewById(R.id.pay_type_view);
			typeView.setText(type.getName());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The list has no header, so position indexes types directly; type 0 opens the service
			// payment screen, type 1 the insurance one, and any other type does nothing.
			switch (types.get(position).getType()) {
				case 0:
					viewCallback.onPayService();
					break;
				case 1:
					viewCallback.onPayInsurance();
					break;
				default:
					break;
			}
		}

		/** 底部处理器 */
		class FooterViewHandler{
			@InjectView(id = R.id.item_name)
			private TextView nameView;
			@InjectView(id = R.id.item_detail)
			private TextView snView;
			@InjectView(id = R.id.item_status)
			private TextView statusView;
			@InjectView(id = R.id.item_avatar)
			private ImageView avatarView;
			private ViewCallback viewCallback;
			private Cache cache;
			
			public FooterViewHandler(Context context,View v,ViewCallback viewCallback) {
				Inject.init(this, v);
				this.viewCallback = viewCallback;
				cache = CacheHelper.getInstance(context);
				initData();
			}
			
			@InjectClick(id = R.id.item_other)
			public void actionOther(View v) {
				viewCallback.onPayOther();
			}
			
			private void initData() {
				// Prefers the terminal the cache marks as good; if there is none, it takes the
				// switch terminal and records its tid as good, so later calls find it directly.
				// This fallback expects findTerminalBySwitch to return a terminal.
				Terminal entity = cache.findGoodTerminalBySwitch();
				if(entity==null){
					entity = cache.findTerminalBySwitch();
					cache.updateGoodTerminalSwitch(entity.getTid());
				}
				nameView.setText(entity.getAlias());
				snView.setText(entity.getSn());
				//显示状态
				switch (entity.getTerminalStatus()) {
					case 3:
						statusView.setBackgroundResource(R.drawable.status_power_off);
						statusView.setText(R.string.status_power_off);
						break;
					case 4: 
						statusView.setBackgroundResource(R.drawable.status_offline);
						statusView.setText(R.string.status_offline);
						break;
					default:
						statusView.setBackgroundResource(R.drawable.status_online);
						statusView.setText(R.string.status_online);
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
	}

	/** 回调接口 */
	private interface ViewCallback{

		/** 去缴费其他类型*/
		void onPayOther();

		/** 去查询 */
		void onInquiry();

		/** 去缴费服务 */
		void onPayService();

		/**去 缴费保险 */ 
		void onPayInsurance();
		
	}

	/** 回调 */
	private interface Callback{

		/** 回调出错 */
		void onInquiryError();

		/** 回调成功 */
		void onInquirySuccess(ShopTypeResult result);

	}

	/** 查询通讯 */
	private static class InquiryHandler implements Runnable{

		private final Context context;
		private final Callback callback;
		/**
		 * The no-argument Handler binds to the looper of the thread that builds it, the main
		 * thread in onCreate, so run executes there as well.
		 */
		private final Handler handler = new Handler();
		/**
		 * True from a posted inquiry until callback reports success or error; it stops requests
		 * from stacking up.
		 */
		private boolean loading = false;

		public InquiryHandler(Context context,Callback callback){
			this.context = context;
			this.callback = callback;
		}

		/** 完成查询动作 */
		public synchronized void finish(){
			loading = false;
		}

		/** 提交查询 */
		public synchronized void inquiry(long delayMillis){
			// While loading is true the call is dropped; for example, a pull-down during the
			// initial 200 ms wait is ignored, and its indicator stays until the first result
			// arrives.
			if(!loading){
				loading = true;
				handler.postDelayed(this, delayMillis);
			}
		}

		@Override
		public void run() {
			// A fresh request and callback are built on each run, so no state carries over between
			// inquiries.
			ShopTypeRequest request = new ShopTypeRequest(context);
			InquiryCallback callback = new InquiryCallback(context, this.callback);
			request.asyncExecute(callback);
		}
	}

	private static class InquiryCallback extends HttpCallback<ShopTypeResult>{

		private Callback callback;

		public InquiryCallback(Context context,Callback callback) {
			super(context);
			this.callback = callback;
		}

		@Override
		public void onCancel() {
			super.onCancel();
			// Cancel and error both report onInquiryError, so the loading flag is cleared in
			// either case.
			callback.onInquiryError();
		}

		@Override
		public void onError(String message) {
			super.onError(message);
			callback.onInquiryError();
		}

		@Override
		public void onSuccess(ShopTypeResult data) {
			// Unlike the two failure paths, success does not call the superclass method.
			callback.onInquirySuccess(data);
		}

	}

}
