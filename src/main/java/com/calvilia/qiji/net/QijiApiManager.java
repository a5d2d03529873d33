/*
 * Gives the app one shared REST client for its own backend. The client is built on first use from
 * a host read out of the manifest, and clean drops it so the next getApi builds a fresh one. Every
 * call goes through ApiConverter with a Gson limited to @Expose fields, through ApiClient and the
 * compression-header interceptor. Each declared method blocks until its response is converted.
 */
package com.calvilia.qiji.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.calvilia.qiji.net.result.AlertInquiryResult;
import com.calvilia.qiji.net.result.CheckUpdateResult;
import com.calvilia.qiji.net.result.LoginResult;
import com.calvilia.qiji.net.result.ProfileInquiryResult;
import com.calvilia.qiji.net.result.PushResult;
import com.calvilia.qiji.net.result.SettingsInquiryResult;
import com.calvilia.qiji.net.result.ShopGoodsResult;
import com.calvilia.qiji.net.result.ShopOauthWechatResult;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;
import com.calvilia.qiji.net.result.ShopOrdersInquiryResult;
import com.calvilia.qiji.net.result.ShopPaymentWechatResult;
import com.calvilia.qiji.net.result.ShopTypeResult;
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.net.result.TerminalRealtimeResult;
import com.calvilia.qiji.net.result.TraceInquiryResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public class QijiApiManager
{
	static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	static final ApiConverter apiConverter = new ApiConverter(gson);

	static RestAdapter restAdapter;
	static QijiApi qijiApi;
	
	private QijiApiManager()
	{
	}
	
	/**
	 * Lazily builds one adapter. synchronized, so concurrent first calls cannot build two. The
	 * host comes from the manifest meta-data "calvilia.host". If the package lookup fails, the host
	 * stays "".
	 */
	public synchronized static QijiApi getApi(Context context)
	{
		// Only restAdapter is tested, so after clean both it and qijiApi are rebuilt and the
		// manifest host is read again.
		if (restAdapter == null) {
			String host = "";

			try
			{
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				host = appInfo.metaData.getString("calvilia.host");
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			restAdapter = new RestAdapter.Builder()
				.setEndpoint(host)
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setConverter(apiConverter)
				.setClient(new ApiClient())
				.setRequestInterceptor(new ApiInterceptor())
				.build();
			
			qijiApi = restAdapter.create(QijiApi.class);
		}

		return qijiApi;
	}
	
	/**
	 * Clearing the adapter is enough, because the next getApi sees null and replaces qijiApi too;
	 * callers already holding the old interface keep using it.
	 */
	public synchronized static void clean()
	{
		restAdapter = null;
	}
	
	public interface QijiApi
	{
		/**
		 * Declaring Bitmap as the return type makes ApiConverter decode the image bytes instead of
		 * parsing JSON.
		 */
		@GET("/captcha")
		public Bitmap imageCaptcha();

		@GET("/activatmobile")
		public HttpResult registerCaptcha(@Query("mobile") String mobile);

		@POST("/register")
		public HttpResult register(@Body Object registerRequest);

		/**
		 * Form-encoded, unlike the JSON bodies elsewhere: the five arguments are sent as the
		 * mobile, password, from, devid and version_name fields.
		 */
		@FormUrlEncoded
		@POST("/login")
		public LoginResult login(@Field("mobile") String username,
								@Field("password") String password,
								@Field("from") int from,
								@Field("devid") String devid,
								@Field("version_name") String version);
		
		@POST("/logout")
		public HttpResult logout(@Body Object request);
		
		/**
		 * Same path as profileModify; only the HTTP verb separates reading from updating, as with
		 * terminalsettings, notification and shop/orders.
		 */
		@GET("/personal")
		public ProfileInquiryResult profileInquiry();
		
		@PUT("/personal")
		public HttpResult profileModify(@Body Object request);

		@PUT("/password")
		public HttpResult passwordEdit(@Body Object request);

		@GET("/terminalmanagement")
		public TerminalInquiryResult terminalInquiry();
		
		@POST("/terminalmanagement")
		public HttpResult terminalAdd(@Body Object request);
		
		@GET("/terminalsettings")
		public SettingsInquiryResult settingsInquiry(@Query("tid") String tid);
		
		@PUT("/terminalsettings")
		public HttpResult settingsModify(@Body Object request);
		
		/**
		 * Both values travel in the query string rather than a body.
		 */
		@GET("/verification")
		public HttpResult verificationCaptcha(@Query("mobile") String mobile,
											@Query("captcha") String captcha);
		
		@POST("/activityroute")
		public TraceInquiryResult traceInquiry(@Body Object request);
		
		@POST("/notification")
		public AlertInquiryResult alertInquiry(@Body Object request);
		
		@POST("/lock")
		public HttpResult lock(@Body Object request);
		
		@PUT("/notification")
		public HttpResult unread(@Body Object request);
		
		@GET("/realtime")
		public TerminalRealtimeResult terminalRealtime(@Query("tid") String tid);
		
		@POST("/tracking")
		public HttpResult startTrace(@Body Object request);
		
		@GET("/flushpush")
		public PushResult flushpush();
		
		@GET("/checkupdate")
		public CheckUpdateResult checkUpdate(@Query("category") int category);
		
		//商城接口
		@GET("/shop/type")
		public ShopTypeResult shopType();

		@GET("/shop/goods")
		public ShopGoodsResult shopGoods(@Query("type") int type);

		@POST("/shop/orders")
		public ShopOrdersCommitResult shopOrdersCommit(@Body Object request);

		/**
		 * Two overloads share this path: the second adds a status filter and the first sends none.
		 */
		@GET("/shop/orders")
		public ShopOrdersInquiryResult shopOrdersInquiry();
		
		@GET("/shop/orders")
		public ShopOrdersInquiryResult shopOrdersInquiry(@Query("status") int status);
		
		/**
		 * The order id goes in the query string because this DELETE sends no body.
		 */
		@DELETE("/shop/orders")
		public HttpResult shopOrdersDelete(@Query("orders_id") String orders_id);
		
		@POST("/shop/payment/wechat")
		public ShopPaymentWechatResult shopPaymentWechat(@Body Object request);
		
		/**
		 * Keyed to an order in the same way as shopOrdersDelete, with orders_id in the query
		 * string.
		 */
		@GET("/shop/oauth/wechat")
		public ShopOauthWechatResult shopOauthWechat(@Query("orders_id") String orders_id);
	}
}
