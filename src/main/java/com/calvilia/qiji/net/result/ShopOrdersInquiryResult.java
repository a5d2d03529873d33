/*
 * Wraps the shop orders inquiry response as a list under "res". It reuses the Res type declared in
 * ShopOrdersCommitResult instead of defining its own.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult.Res;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopOrdersInquiryResult extends HttpResult {

	@Expose
	@SerializedName("res")
	private List<Res> res;

	public List<Res> getRes() {
		return res;
	}

	public void setRes(List<Res> res) {
		this.res = res;
	}

}
