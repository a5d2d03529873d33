package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The push id and key that PushService hands to the push server as push_id and psd.
 */
public class PushResult extends HttpResult {

	@Expose
	@SerializedName("push")
	private Push push;

	public Push getPush() {
		return push;
	}

	public static class Push {

		@Expose
		@SerializedName("id")
		private String id;

		@Expose
		@SerializedName("key")
		private String key;

		public String getId() {
			return id;
		}

		public String getKey() {
			return key;
		}
	}

}
