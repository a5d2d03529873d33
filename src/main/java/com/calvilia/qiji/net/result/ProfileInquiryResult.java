/*
 * Profile answer with the user's mobile, nickname and backup_tel under the key "res"; getProfile
 * returns null when "res" is absent.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileInquiryResult extends HttpResult {

	@Expose
	@SerializedName("res")
	private Profile profile;

	public Profile getProfile() {
		return profile;
	}

	public static class Profile {

		@Expose
		@SerializedName("mobile")
		private String mobile;

		@Expose
		@SerializedName("nickname")
		private String nickName;

		@Expose
		@SerializedName("backup_tel")
		private String backupTel;

		public String getMobile() {
			return mobile;
		}

		public String getNickName() {
			return nickName;
		}

		/**
		 * Only nickname and backup_tel have setters, so the mobile stays as the server sent it.
		 */
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getBackupTel() {
			return backupTel;
		}

		public void setBackupTel(String backupTel) {
			this.backupTel = backupTel;
		}
	}

}
