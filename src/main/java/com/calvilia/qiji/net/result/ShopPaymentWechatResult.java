/*
 * Carries the fields of one WeChat payment request from the "res" object. The getters return each
 * value as received, with no conversion, so they still match the server's signature.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fields of a WeChat pay request, signed by the server, under WeChat's own keys.
 */
public class ShopPaymentWechatResult extends HttpResult {

	@Expose
	@SerializedName("res")
	private Res res;

	public Res getRes() {
		return res;
	}

	public static class Res {

		@Expose
		@SerializedName("appid")
		private String appId;

		@Expose
		@SerializedName("partnerid")
		private String partnerId;

		@Expose
		@SerializedName("prepayid")
		private String prepayId;

		@Expose
		@SerializedName("noncestr")
		private String noncestr;

		@Expose
		@SerializedName("timestamp")
		private long timestamp;

		/**
		 * The JSON key is "package", which is a Java keyword, so the field takes another name and
		 * its getter is getmPackage.
		 */
		@Expose
		@SerializedName("package")
		private String mPackage;

		@Expose
		@SerializedName("sign")
		private String sign;

		public String getAppId() {
			return appId;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public String getPrepayId() {
			return prepayId;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String getmPackage() {
			return mPackage;
		}

		public String getSign() {
			return sign;
		}
	}

}
