package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The scan-to-pay address of one order, shown as a QR code.
 */
public class ShopOauthWechatResult extends HttpResult {

	@Expose
	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}

}
