/*
 * Shows the orders of a committed purchase, passed in as the "res" Parcelable extra, with the
 * total price and two WeChat payment buttons in a list footer. Three InquiryHandler instances
 * share one class and differ only in which callback is non-null. Pull-to-refresh sends a
 * ShopOrdersInquiryRequest, the pay button sends a ShopPaymentWechatRequest, and the scan button
 * sends a ShopOauthWechatRequest, the last two keyed by the order id from ViewHandler.getRes().
 * Each handler's loading flag blocks repeats until its callback calls finish(). A payment result
 * becomes a PayReq sent through the IWXAPI; a scan result opens PayOrderQrCodeApp with the
 * returned URL.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.net.HttpCallback;
import com.calvilia.qiji.net.request.ShopOauthWechatRequest;
import com.calvilia.qiji.net.request.ShopOrdersInquiryRequest;
import com.calvilia.qiji.net.request.ShopPaymentWechatRequest;
import com.calvilia.qiji.net.result.ShopOauthWechatResult;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;
import com.calvilia.qiji.net.result.ShopOrdersInquiryResult;
import com.calvilia.qiji.net.result.ShopPaymentWechatResult;
import com.calvilia.qiji.view.PullDownRefreshView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

@InjectContentView(layout = R.layout.pay_app_service_order)
public class PayServiceOrderApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	private ViewHandler viewHandler;
	private InquiryHandler inquiryHandler;
	private InquiryHandler inquiryCommitHandler;
	private InquiryHandler inquiryScanHandler;
	private IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.pay_order_head);
		// msgApi is created once here and read later by actionWXPay when a payment result arrives.
		msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// viewHandler is built first because each InquiryHandler keeps a reference to it and reads
		// the order from it in run().
		viewHandler = new ViewHandler(this, getWindow().getDecorView(), viewCallback);
		// Each handler gets exactly one non-null callback among the last three arguments, and that
		// callback decides which request run() sends.
		inquiryHandler = new InquiryHandler(this, viewHandler, callback, null, null);
		inquiryCommitHandler = new InquiryHandler(this, viewHandler, null, commintPayCallback, null);
		inquiryScanHandler = new InquiryHandler(this, viewHandler, null, null, scanCallback);
	}

	@InjectClick(id = R.id.back_bt)
	public void actionBack(View view) {
		finish();
	}

	class ViewHandler extends BaseAdapter implements PullDownRefreshView.OnPullDownRefreshListener {

		@InjectView(id = R.id.pay_service_order_list)
		private ListView listView;
		@InjectView(id = R.id.service_order_pull)
		private PullDownRefreshView pullDownRefreshView;

		/**
		 * The order passed in by the launching screen; null when the intent has no "res" extra.
		 */
		private ShopOrdersCommitResult.Res res;
		/**
		 * Replaced by the order's own list when the extra is present; otherwise it stays empty and
		 * the list shows only the footer.
		 */
		private List<ShopOrdersCommitResult.Res.Order> orders = new ArrayList<ShopOrdersCommitResult.Res.Order>();
		private LayoutInflater layoutInflater;
		private View footView;
		private ViewCallback viewCallback;

		public ViewHandler(Context context, View view, ViewCallback viewCallback) {
			Inject.init(this, view);
			// Must run before the footer is built, because FooterViewHandler reads res for the
			// total price.
			updateData();
			this.viewCallback = viewCallback;
			layoutInflater = LayoutInflater.from(context);
			footView = layoutInflater.inflate(R.layout.pay_app_service_order_footer_view,
					listView, false);
			// Not stored: it sets the price once and handles the two footer buttons through its
			// injected clicks.
			new FooterViewHandler(res, footView, this.viewCallback);
			listView.addFooterView(footView, listView, false);
			listView.setAdapter(this);
			pullDownRefreshView.setOnPullDownRefreshListener(this);
			pullDownRefreshView.setRectColor(view.getResources().getColor(R.color.head_background));
		}

		public ShopOrdersCommitResult.Res getRes() {
			return res;
		}

		public void updateData() {

			Intent intent = getIntent();
			// The intent is re-read on each call, and orders is swapped for the list inside res.
			Parcelable parcelble = intent.getParcelableExtra("res");
			if (parcelble != null) {
				res = (ShopOrdersCommitResult.Res) parcelble;
				orders = res.getOrders();
			}
		}

		/**
		 * The inquiry result is not read; the rows keep showing the orders from the intent, and
		 * only the refresh indicator stops.
		 */
		public void updateData(ShopOrdersInquiryResult res) {
			pullDownRefreshView.finishRefresh();
		}

		@Override
		public void onPullDownRefresh() {
			viewCallback.onInquiry();

		}

		@Override
		public int getCount() {
			return orders.size();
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
			ShopOrdersCommitResult.Res.Order order = orders.get(position);
			// Rows have no holder, so the two text views are looked up on every bind.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.pay_app_service_order_item, parent,
						false);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
			TextView rmbView = (TextView) convertView.findViewById(R.id.rmbView);
			nameView.setText(order.getTypeName());
			rmbView.setText(rmbView.getResources().getString(R.string.pay_good_price,
					order.getPrice()));
			return convertView;
		}

		class FooterViewHandler {
			@InjectView(id = R.id.rmbView)
			private TextView priceView;
			private ViewCallback viewCallback;

			public FooterViewHandler(ShopOrdersCommitResult.Res res, View view,
					ViewCallback viewCallback) {
				Inject.init(this, view);
				this.viewCallback = viewCallback;
				initView(res);
			}

			@InjectClick(id = R.id.weixin_pay)
			public void actionCommit(View view) {
				// Routed to inquiryCommitHandler; a second tap while the payment request runs is
				// dropped by its loading flag.
				viewCallback.onCommitPay();
			}

			@InjectClick(id = R.id.weixin_scan_pay)
			public void actionScan(View view) {
				// Routed to inquiryScanHandler, which has its own loading flag, independent of the
				// pay button's.
				viewCallback.onScanPay();
			}

			private void initView(ShopOrdersCommitResult.Res res) {
				// With no res, the price text keeps its layout value.
				if (res != null) {
					priceView
							.setText(priceView.getResources().getString(R.string.pay_good_price,
									res.getTotalPrice()));
				}
			}
		}

	}

	private interface ViewCallback {
		public void onInquiry();

		public void onCommitPay();

		public void onScanPay();
	}

	private final ViewCallback viewCallback = new ViewCallback() {

		@Override
		public void onInquiry() {
			inquiryHandler.inquiry(0);
		}

		@Override
		public void onCommitPay() {
			inquiryCommitHandler.inquiry(0);
		}

		@Override
		public void onScanPay() {
			inquiryScanHandler.inquiry(0);
		}
	};

	private interface Callback {
		public void onInquirySuccess(ShopOrdersInquiryResult res);

		public void onInquiryError();
	}

	// One handler type serves three requests; which one runs depends on the non-null callback.
	private static class InquiryHandler implements Runnable {

		private final Context context;
		private final Callback callback;
		private boolean loading;
		private final Handler handler;
		private final CommitPayCallback commitPayCallback;
		private final ScanCallback scanCallback;
		/**
		 * Shared with the activity; run() reads the current res from it at send time.
		 */
		private ViewHandler viewHandler;

		public InquiryHandler(Context context, ViewHandler viewHandler, Callback callback,
				CommitPayCallback commitPayCallback, ScanCallback scanCallback) {
			this.handler = new Handler();
			this.loading = false;
			this.context = context;
			this.viewHandler = viewHandler;
			this.callback = callback;
			this.commitPayCallback = commitPayCallback;
			this.scanCallback = scanCallback;
		}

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

			// These are three independent checks rather than an else-if chain; with the single
			// non-null callback set in onCreate, each run sends one request.
			if (this.callback != null) {
				ShopOrdersInquiryRequest request = new ShopOrdersInquiryRequest(context);
				InquiryCallback inquiryCallback = new InquiryCallback(this.context, callback);
				request.asyncExecute(inquiryCallback);
			}

			// Read on every run, including the refresh one, but used only by the two payment
			// branches.
			ShopOrdersCommitResult.Res res = viewHandler.getRes();

			if (commitPayCallback != null) {
				ShopPaymentWechatRequest request = new ShopPaymentWechatRequest(context);
				// Both payment requests identify the committed order by its id.
				request.setOrdersId(res.getId());
				InquiryCommitPayCallback inquiryCommitPayCallback = new InquiryCommitPayCallback(
						context, commitPayCallback);
				request.asyncExecute(inquiryCommitPayCallback);
			}

			if (scanCallback != null) {
				ShopOauthWechatRequest request = new ShopOauthWechatRequest(context);
				request.setOrdersId(res.getId());
				ScanInquiryCallback scancallback = new ScanInquiryCallback(context, scanCallback);
				request.asyncExecute(scancallback);
			}

		}

	}

	private static class InquiryCallback extends HttpCallback<ShopOrdersInquiryResult> {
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
		public void onSuccess(ShopOrdersInquiryResult res) {
			callback.onInquirySuccess(res);
		}

	}

	private final Callback callback = new Callback() {

		@Override
		public void onInquirySuccess(ShopOrdersInquiryResult res) {
			// finish() comes before the update so the next pull can post again.
			inquiryHandler.finish();
			viewHandler.updateData(res);
		}

		@Override
		public void onInquiryError() {
			inquiryHandler.finish();
			// Error and cancel only end the pull animation.
			viewHandler.pullDownRefreshView.finishRefresh();
		}
	};

	private interface ScanCallback {
		public void onInquirySuccess(ShopOauthWechatResult res);

		public void onInquiryError();
	}

	private static class ScanInquiryCallback extends HttpCallback<ShopOauthWechatResult> {
		private ScanCallback callback;

		public ScanInquiryCallback(Context context, ScanCallback callback) {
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
		public void onSuccess(ShopOauthWechatResult res) {
			callback.onInquirySuccess(res);
		}

	}

	private final ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onInquirySuccess(ShopOauthWechatResult res) {
			// This screen is not finished, so returning from the QR screen lands back here with
			// both buttons usable again.
			inquiryScanHandler.finish();
			Intent intent = new Intent(PayServiceOrderApp.this, PayOrderQrCodeApp.class);
			intent.putExtra("url", res.getUrl());
			startActivity(intent);

		}

		@Override
		public void onInquiryError() {
			// Only the loading flag is reset; another tap on the scan button retries.
			inquiryScanHandler.finish();
		}
	};

	private interface CommitPayCallback {
		public void onInquirySuccess(ShopPaymentWechatResult res);

		public void onInquiryError();
	}

	private static class InquiryCommitPayCallback extends HttpCallback<ShopPaymentWechatResult> {
		private CommitPayCallback callback;

		public InquiryCommitPayCallback(Context context, CommitPayCallback callback) {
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
		public void onSuccess(ShopPaymentWechatResult res) {
			callback.onInquirySuccess(res);
		}

	}

	private final CommitPayCallback commintPayCallback = new CommitPayCallback() {

		@Override
		public void onInquirySuccess(ShopPaymentWechatResult res) {
			// The flag is cleared before the WeChat request goes out, so a later tap can request a
			// new payment.
			inquiryCommitHandler.finish();
			actionWXPay(res);
		}

		@Override
		public void onInquiryError() {
			inquiryCommitHandler.finish();
		}

		// Copies the server's prepay fields one to one into a PayReq; the signature also comes
		// from the server, and nothing is signed on the device.
		private void actionWXPay(ShopPaymentWechatResult res) {
			ShopPaymentWechatResult.Res result = res.getRes();
			PayReq req = new PayReq();
			req.appId = result.getAppId();
			req.partnerId = result.getPartnerId();
			req.prepayId = result.getPrepayId();
			req.nonceStr = result.getNoncestr();
			// PayReq holds the timestamp as a string, so the numeric value is converted.
			req.timeStamp = String.valueOf(result.getTimestamp());
			req.packageValue = result.getmPackage();
			req.sign = result.getSign();
			// The outcome of the payment is not handled in this class.
			msgApi.sendReq(req);
		}
	};
}
