/*
 * Shows a pull-to-refresh list of shop goods fetched with a type-1 ShopGoodsRequest, lets the user
 * expand and tick one row, and on pay stores that good in the cache and opens SubmitOrderApp.
 * onCreate schedules the first fetch after 200 ms. InquiryHandler posts itself to a Handler, and
 * its run builds the request with an InquiryCallback. The Callback results then clear the loading
 * flag and either refill ViewHandler or only stop the refresh spinner. A pull-down reaches the
 * same InquiryHandler through ViewCallback. ViewHandler keeps the single expanded row in
 * mLastPosition, mLastView and mLastVisibility, and toggles the footer overlay to match.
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
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.ShopGoodsRequest;
import com.calvilia.qiji.net.result.ShopGoodsResult;
import com.calvilia.qiji.view.PullDownRefreshView;

import java.util.ArrayList;
import java.util.List;

@InjectContentView(layout = R.layout.pay_app_insurance)
public class PayInsuranceApp extends BaseApp{
	/**
	 * Assigned in onCreate before any inquiry is posted, so Callback can always reach it when a
	 * response arrives.
	 */
	private ViewHandler viewHandler;
	
	@InjectView(id = R.id.head_title)
	private TextView titleView;
	
	private InquiryHandler inquiryHandler;
	
	/**
	 * Pull-down refreshes come here and ask for an immediate fetch, unlike the 200 ms delay of the
	 * first load.
	 */
	private final ViewCallback viewCallback = new ViewCallback() {

		@Override
		public void onInquiry() {
			inquiryHandler.inquiry(0);
		}
	};
	
	/**
	 * Both paths clear the loading flag first so the next pull-down can start a request. On error
	 * the old rows stay and only the spinner stops.
	 */
	private final Callback callback = new Callback() {

		@Override
		public void onInquiryError() {
			inquiryHandler.finish();
			viewHandler.pullDownRefreshView.finishRefresh();
		}

		@Override
		public void onInquirySuccess(ShopGoodsResult result) {
			inquiryHandler.finish();
			viewHandler.updateData(result);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleView.setText(R.string.pay_insurance);
		viewHandler = new ViewHandler(this, getWindow().getDecorView(), viewCallback);
		inquiryHandler = new InquiryHandler(this, callback);
		
		// inquiry sets loading at once, so a pull-down during this wait or the request that
		// follows is dropped rather than starting a second fetch.
		inquiryHandler.inquiry(200);
	}
	
	@InjectClick(id = R.id.head_left)
	public void actionBack(View view){
		finish();
	}
	
	private interface Callback{
		
		public void onInquirySuccess(ShopGoodsResult result);
		public void onInquiryError();
	}
	
	/**
	 * Adapts HttpCallback to Callback: cancel and error both become onInquiryError after the base
	 * handling runs, while success hands the parsed result straight on.
	 */
	private static class InquiryCallback extends HttpCallback<ShopGoodsResult> {

		private Callback callback;
		
		public InquiryCallback(Context context, Callback callback) {
			super(context);
			
			this.callback = callback;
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

		@Override
		public void onSuccess(ShopGoodsResult result) {
			callback.onInquirySuccess(result);
		}
	}
	
	/**
	 * Lets only one request run at a time. loading stays true from inquiry until Callback calls
	 * finish. The no-argument Handler binds to the looper of the thread that builds it, the main
	 * thread here, so run executes there.
	 */
	private static class InquiryHandler implements Runnable {

		private final Callback callback;
		private final Context context;
		
		private boolean loading = false;
		private final Handler handler = new Handler();
		
		public InquiryHandler(Context context, Callback callback) {
			this.context = context;
			this.callback = callback;
		}
		
		public synchronized void finish() {
			loading = false;
		}

		public synchronized void inquiry(long delayMillis) {
			// Example: inquiry(200) from onCreate, then inquiry(0) from a pull-down before the
			// response. The second call returns here, and only one request is sent.
			if (loading)
				return;
			
			loading = true;
			handler.postDelayed(this, delayMillis);
		}
		
		@Override
		public void run() {
			ShopGoodsRequest request = new ShopGoodsRequest(context);
			request.setType(1);
			
			// A new HttpCallback for each request, wrapping the same activity-level Callback.
			InquiryCallback callback = new InquiryCallback(context, this.callback);
			request.asyncExecute(callback);
		}
	}
	
	private interface ViewCallback{
		
		public void onInquiry();
	}
	
	class ViewHandler extends BaseAdapter implements AdapterView.OnItemClickListener, PullDownRefreshView.OnPullDownRefreshListener{
		
		@InjectView(id = R.id.pay_service_list)
		private ListView listView;
		
		@InjectView(id = R.id.service_pull)
		private PullDownRefreshView pullDownRefreshView;
		
		/**
		 * Backs the adapter; updateData replaces its whole contents with each successful result.
		 */
		private List<ShopGoodsResult.Good> goods = new ArrayList<ShopGoodsResult.Good>();
		
		private LayoutInflater layoutInflater;
		
		private ViewCallback viewCallback;
		
		private View footerView;
		private FooterViewHandler footerViewHandler;
		
		//记录被点击的item的position
		private int mLastPosition;
		
		/**
		 * Row view clicked last, read back through its Holder tag so that row can be collapsed
		 * when another row is clicked.
		 */
		private View mLastView;
		
		//记录当前点击的item的详情可见性
		private int mLastVisibility;
		
		private Cache cache;
		
		//调用这个函数进行数据更新
		public void updateData(ShopGoodsResult result){
			pullDownRefreshView.finishRefresh();
			// The clicked position belongs to the old list, so the new one starts with no row
			// expanded and the overlay over the pay button.
			mLastPosition = -1;
			mLastVisibility = View.GONE;
			footerViewHandler.setViewVisible(View.VISIBLE);
			goods.clear();
			goods.addAll(result.getGoods());	
			notifyDataSetChanged();
		}
		
		
		
		public ViewHandler(Context context, View view,  ViewCallback viewCallback){
			Inject.init(this, view);
			// Cache comes from the outer activity's application context, not the context passed
			// in.
			cache = CacheHelper.getInstance(getApplicationContext());
			
			layoutInflater = LayoutInflater.from(context);
			
			// Inflated with listView as parent only for layout params. addFooterView then adds it
			// with isSelectable false, so footer taps never reach onItemClick.
			footerView = layoutInflater.inflate(R.layout.pay_app_service_footer, listView, false);
			footerViewHandler = new FooterViewHandler(footerView);
			listView.addFooterView(footerView, listView, false);
			
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			
			this.viewCallback = viewCallback;
			
			pullDownRefreshView.setOnPullDownRefreshListener(this);
			
			/*
			 * when list is scrolled to the top or the bottom,
			 * the color of rectangle that is also responsible for refresh action will be seen,
			 * so give it the head background color
			 */
			
			pullDownRefreshView.setRectColor(view.getResources().getColor(R.color.head_background));
	
			// -1 matches no row, so every row starts collapsed.
			mLastPosition = -1;
		}
		
		@Override
		public void onPullDownRefresh() {
			viewCallback.onInquiry();
		}

		@Override
		public int getCount() {
			return goods.size();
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
			ShopGoodsResult.Good good = goods.get(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.pay_app_insurance_item, parent, false);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Row views are recycled, so the expanded state is reapplied on each bind rather than
			// kept in the view.
			holder.updateView(position, good);
			return convertView;
		}
		
	class FooterViewHandler{
			
			@InjectView(id = R.id.transparentView)
			private TextView transparentView;
			
			public FooterViewHandler(View view){
				Inject.init(this, view);
			}
			
			@InjectClick(id = R.id.pay_continue_shop)
			public void actionContinueShop(View view){
				finish();
			}
			
			@InjectClick(id = R.id.pay_action)
			public void actionPay(View view){
				// Uses the position stored by the latest onItemClick; that field starts at 0
				// before any click.
				ShopGoodsResult.Good good = goods.get(PayInsuranceApp.this.viewHandler.getPosition());
				cache.updateInsuranceGoods(good);
				Intent intent = new Intent(PayInsuranceApp.this, SubmitOrderApp.class);
				startActivity(intent);
				// Closing here means back from SubmitOrderApp does not return to this list.
				finish();
			}
			
			public void setViewVisible(int visibility){
				transparentView.setVisibility(visibility);
			}
		}
		
		class Holder {
			@InjectView(id = R.id.detailView)
			View hint;
			
			@InjectView(id = R.id.pay_service_name)
			TextView nameView;
			
			@InjectView(id = R.id.rmbView)
			TextView priceView;

			@InjectView(id = R.id.pay_gou)
			ImageView gouView;
			
			@InjectView(id = R.id.descView)
			TextView descView;

			public Holder(View view) {
				Inject.init(this, view);
			}

			public void updateView(int position, ShopGoodsResult.Good good) {
				// Example: mLastPosition 2 and mLastVisibility VISIBLE show detail and tick on row
				// 2 only. Every other row is forced to GONE, clearing state left by recycling.
				if (mLastPosition == position) {
					hint.setVisibility(mLastVisibility);
					gouView.setVisibility(mLastVisibility);
				} else {
					hint.setVisibility(View.GONE);
					gouView.setVisibility(View.GONE);
				}

				// An empty string stands in for a missing description so a recycled row does not
				// show the previous good's text.
				if(good.getDesc() != null)
					descView.setText(good.getDesc());
				else
					descView.setText("");
				nameView.setText(good.getName());
				priceView.setText(priceView.getContext().getString(
						R.string.pay_good_price, good.getPrice()));
			}
		}

		/**
		 * Toggles one row while keeping at most one row expanded. Example: row 1 open, click row
		 * 3: row 1 collapses, then row 3 opens, the overlay hides and mLastVisibility becomes
		 * VISIBLE. Clicking row 3 again skips the first block and collapses it.
		 */
		public void changeViewVisible(View view, int position) {

			Holder lastHolder = null;

			if (mLastView != null && mLastPosition != position) {
				lastHolder = (Holder) mLastView.getTag();
				// Only VISIBLE and GONE change anything; an INVISIBLE hint is left as is.
				switch (lastHolder.hint.getVisibility()) {
				case View.VISIBLE:
					lastHolder.hint.setVisibility(View.GONE);
					lastHolder.gouView.setVisibility(View.GONE);
					footerViewHandler.setViewVisible(View.VISIBLE);
					mLastVisibility = View.GONE;
					break;
				case View.GONE:
					break;
				}
			}
			mLastPosition = position;
			mLastView = view;
			Holder holder = (Holder) view.getTag();
			switch (holder.hint.getVisibility()) {
			case View.VISIBLE:
				holder.hint.setVisibility(View.GONE);
				holder.gouView.setVisibility(View.GONE);
				footerViewHandler.setViewVisible(View.VISIBLE);
				mLastVisibility = View.GONE;
				break;
			case View.GONE:
				holder.hint.setVisibility(View.VISIBLE);
				holder.gouView.setVisibility(View.VISIBLE);
				footerViewHandler.setViewVisible(View.GONE);
				mLastVisibility = View.VISIBLE;
				break;
			}

		}
		
		private int position;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			changeViewVisible(view, position);
			// Stored even when the click collapsed the row, so getPosition reports the last click,
			// not necessarily an expanded row.
			this.position = position;
		}
		
		public int getPosition(){
			return position;
		}
		
	}
}
