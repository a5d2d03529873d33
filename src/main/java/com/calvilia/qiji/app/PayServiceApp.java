/*
 * Shows a pull-to-refresh list of services to buy, lets the user expand one row to select it, and
 * hands the selected good on to the order submission screen. An InquiryHandler posts a
 * ShopGoodsRequest on a Handler: 200 ms after creation, and again on each pull. Its loading flag
 * drops repeat requests until the shared Callback reports success or error. On success,
 * ViewHandler.updateData replaces the adapter's list. ViewHandler is both the list adapter and the
 * click listener: it tracks the expanded row, and its FooterViewHandler shows a transparent
 * overlay over the footer's pay buttons whenever no row is expanded.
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

@InjectContentView(layout = R.layout.pay_app_service)
public class PayServiceApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	private ViewHandler viewHandler;
	private InquiryHandler inquiryHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.pay_service);
		// viewHandler is created before inquiryHandler because the shared callback dereferences
		// viewHandler when a result comes back.
		viewHandler = new ViewHandler(this, getWindow().getDecorView(), viewCallback);
		inquiryHandler = new InquiryHandler(this, callback);
		// The first load waits 200 ms; a later pull asks with no delay.
		inquiryHandler.inquiry(200);
	}

	@InjectClick(id = R.id.back_bt)
	public void actionBack(View view) {
		finish();
	}

	/**
	 * Binds the goods list and pull view from the decor view, adapts goods into rows and tracks
	 * the expanded row. mLastPosition, mLastView and mLastVisibility together record the last
	 * tapped row and whether its detail is showing, so a row rebound by scrolling can be drawn the
	 * same way.
	 */
	class ViewHandler extends BaseAdapter implements AdapterView.OnItemClickListener,
			PullDownRefreshView.OnPullDownRefreshListener {

		@InjectView(id = R.id.pay_service_list)
		private ListView listView;
		@InjectView(id = R.id.service_pull)
		private PullDownRefreshView pullDownRefreshView;

		/**
		 * Cleared and refilled in place by updateData, so the adapter always reads this one list.
		 */
		private List<ShopGoodsResult.Good> goods = new ArrayList<ShopGoodsResult.Good>();
		private LayoutInflater layoutInflater;
		private View mLastView;
		private int mLastPosition;
		/**
		 * GONE or VISIBLE state of the detail on the row at mLastPosition; updateView applies it
		 * when that position is rebound.
		 */
		private int mLastVisibility;
		private View footerView;
		private FooterViewHandler footerViewHandler;
		private Cache cache;
		private ViewCallback viewCallback;
		/**
		 * Index of the last tapped row, read by actionPay to pick the good. No header is added and
		 * the footer is not selectable, so this is a direct index into goods.
		 */
		private int position;

		public ViewHandler(Context context, View view, ViewCallback viewCallback) {
			Inject.init(this, view);
			cache = CacheHelper.getInstance(getApplicationContext());
			layoutInflater = LayoutInflater.from(context);
			// Inflated with listView only for layout params and not attached; addFooterView
			// attaches it.
			footerView = layoutInflater.inflate(R.layout.pay_app_service_footer, listView, false);
			footerViewHandler = new FooterViewHandler(footerView);
			// Added before setAdapter, as older ListView versions require, and with isSelectable
			// false so a tap on the footer never reaches onItemClick.
			listView.addFooterView(footerView, listView, false);
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			this.viewCallback = viewCallback;
			pullDownRefreshView.setOnPullDownRefreshListener(this);
			pullDownRefreshView.setRectColor(view.getResources().getColor(R.color.head_background));
			// -1 matches no real position, so updateView collapses every row until one is tapped.
			mLastPosition = -1;
		}

		/**
		 * result.getGoods() must not be null, since addAll throws on null. The expanded position
		 * belongs to the old list, so a refresh collapses it and covers the pay button again.
		 */
		public void updateData(ShopGoodsResult result) {
			pullDownRefreshView.finishRefresh();
			mLastPosition = -1;
			mLastVisibility = View.GONE;
			footerViewHandler.setViewVisible(View.VISIBLE);
			goods.clear();
			goods.addAll(result.getGoods());
			notifyDataSetChanged();
		}

		@Override
		public void onPullDownRefresh() {
			// Goes through the activity's viewCallback to inquiry(0). If a request is already
			// running, the call is dropped, and that request's callback stops the spinner.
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
			// A fresh row gets a Holder stored as its tag; changeViewVisible later reads the tag
			// back from the clicked view.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.pay_app_service_item, parent, false);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.updateView(position, good);
			return convertView;
		}

		// Collapses the previously expanded item, then toggles the tapped one and the footer overlay.
		public void changeViewVisible(View view, int position) {
			Holder holder;
			if (mLastView != null) {
				// Tapping the same row again skips this block and lets the toggle below collapse
				// it. Example: with row 2 expanded, a tap on row 5 first hides row 2's hint and
				// shows the overlay; then row 5 goes from GONE to VISIBLE and the overlay is
				// hidden again.
				if (mLastPosition != position) {
					holder = (Holder) mLastView.getTag();
					switch (holder.hint.getVisibility()) {
						case View.VISIBLE:
							holder.hint.setVisibility(View.GONE);
							holder.gouView.setVisibility(View.GONE);
							footerViewHandler.setViewVisible(View.VISIBLE);
							mLastVisibility = View.GONE;
							break;
					}
				}
			}
			mLastPosition = position;
			mLastView = view;

			holder = (Holder) view.getTag();

			// mLastVisibility mirrors the tapped row's new state, so getView can redraw it the
			// same way after scrolling.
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

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			changeViewVisible(view, position);
			// Stored even when the tap collapses the row; in that case the overlay covers the pay
			// buttons again.
			this.position = position;
		}

		class Holder {
			@InjectView(id = R.id.detailView)
			View hint;
			@InjectView(id = R.id.pay_service_name)
			TextView nameView;
			@InjectView(id = R.id.descView)
			TextView descView;
			@InjectView(id = R.id.rmbView)
			TextView priceView;
			@InjectView(id = R.id.pay_gou)
			ImageView gouView;

			public Holder(View view) {
				Inject.init(this, view);
			}

			public void updateView(int pos, ShopGoodsResult.Good good) {
				// The tick follows the hint, so a recycled view drops the tick of the row it showed.
				if (mLastPosition == pos) {
					hint.setVisibility(mLastVisibility);
					gouView.setVisibility(mLastVisibility);
				} else {
					hint.setVisibility(View.GONE);
					gouView.setVisibility(View.GONE);
				}

				// A null description is shown as empty text, so a recycled row does not keep the
				// previous good's description.
				if (good.getDesc() != null) {
					descView.setText(good.getDesc());
				} else {
					descView.setText("");
				}

				nameView.setText(good.getName());
				// The price is formatted through the pay_good_price string resource, with
				// getPrice() as its argument.
				priceView.setText(priceView.getContext().getString(R.string.pay_good_price,
						good.getPrice()));
			}
		}

		class FooterViewHandler {
			@InjectView(id = R.id.transparentView)
			private TextView transparentView;

			public FooterViewHandler(View view) {
				Inject.init(this, view);
			}

			@InjectClick(id = R.id.pay_service_hint_no)
			public void actionContinueShop(View view) {
				// Declining closes the screen without ordering anything.
				finish();
			}

			@InjectClick(id = R.id.pay_service_hint_yes)
			public void actionPay(View view) {
				// Uses the last tapped index; the pay button can only be reached while a row is
				// expanded.
				ShopGoodsResult.Good good = goods.get(viewHandler.getPosition());
				// The chosen good is written to the cache before SubmitOrderApp starts, and this
				// screen then closes.
				cache.updateServiceGoods(good);
				Intent intent = new Intent(PayServiceApp.this, SubmitOrderApp.class);
				startActivity(intent);
				finish();
			}

			public void setViewVisible(int visibility) {
				transparentView.setVisibility(visibility);
			}
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}

	private interface ViewCallback {
		public void onInquiry();
	}

	private final ViewCallback viewCallback = new ViewCallback() {

		@Override
		public void onInquiry() {
			inquiryHandler.inquiry(0);
		}
	};

	private interface Callback {
		public void onInquirySuccess(ShopGoodsResult res);

		public void onInquiryError();
	}

	// Posts the goods request on the main thread; repeated calls are ignored until finish().
	private static class InquiryHandler implements Runnable {

		private final Context context;
		private final Callback callback;
		private boolean loading;
		private final Handler handler;

		public InquiryHandler(Context context, Callback callback) {
			// new Handler() binds to the looper of the constructing thread, here the main thread
			// in onCreate, so run() executes there.
			this.handler = new Handler();
			this.loading = false;
			this.context = context;
			this.callback = callback;
		}

		/**
		 * Called by both callback paths; without it, inquiry() would ignore every later request.
		 */
		public synchronized void finish() {
			loading = false;
		}

		public synchronized void inquiry(long delayMillis) {
			if (!loading) {
				loading = true;
				handler.postDelayed(this, delayMillis);
			}
		}

		@Override
		public void run() {
			ShopGoodsRequest request = new ShopGoodsRequest(context);
			request.setType(0);
			// A new HttpCallback is made for each run and wired to the activity's shared callback.
			InquiryCallback inquiryCallback = new InquiryCallback(this.context, callback);
			request.asyncExecute(inquiryCallback);
		}
	}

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
		public void onSuccess(ShopGoodsResult res) {
			callback.onInquirySuccess(res);
		}

	}

	private final Callback callback = new Callback() {

		@Override
		public void onInquirySuccess(ShopGoodsResult res) {
			// loading is cleared before the list is redrawn, so a later pull can post a new
			// request.
			inquiryHandler.finish();
			viewHandler.updateData(res);
		}

		@Override
		public void onInquiryError() {
			inquiryHandler.finish();
			// On failure the list keeps its old goods; only the refresh indicator stops.
			viewHandler.pullDownRefreshView.finishRefresh();
		}

	};
}
