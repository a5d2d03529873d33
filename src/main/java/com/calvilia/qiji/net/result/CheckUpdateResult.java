/*
 * Server answer to the update check: status and message, plus version_info holding the latest
 * versionCode and versionName. version_info is null when the answer lacks it. versionCode is an
 * int, like the one HttpUtils.getVersionCode reads.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpdateResult extends HttpResult {

	@Expose
	@SerializedName("version_info")
	private VersionInfo versionInfo;

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public static class VersionInfo {

		@Expose
		@SerializedName("version_code")
		private int versionCode;

		@Expose
		@SerializedName("version_name")
		private String versionName;

		public int getVersionCode() {
			return versionCode;
		}

		public String getVersionName() {
			return versionName;
		}
	}

}
