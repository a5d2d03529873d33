/*
 * Login answer: besides status and message, the user's mobile, uid, nickname and an extra object.
 * Any of these is null when the server omits it.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResult extends HttpResult {

	@Expose
	@SerializedName("mobile")
	private String mobile;

	@Expose
	@SerializedName("uid")
	private String uid;

	@Expose
	@SerializedName("nickname")
	private String nickName;

	@Expose
	@SerializedName("extra")
	private Extra extra;

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public Extra getExtra() {
		return extra;
	}

	/**
	 * block_payment reads false when it is absent from extra.
	 */
	public static class Extra {

		@Expose
		@SerializedName("block_payment")
		private boolean block_payment;

		public boolean isBlock_payment() {
			return block_payment;
		}
	}

}
