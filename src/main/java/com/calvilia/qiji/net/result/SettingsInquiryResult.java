/*
 * Holds the settings inquiry response, a single Settings object read from "res" that holds
 * identity, icon and time fields. When the response omits them, primitive fields keep their
 * default of 0 and strings stay null. The boxed insEndTime and insStatus also stay null when
 * absent.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingsInquiryResult extends HttpResult {
	
	@Expose
	@SerializedName("res")
	private Settings settings;
	
	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public static class Settings {
		
		@Expose
		@SerializedName("tid")
		private String tid;
		
		@Expose
		@SerializedName("sn")
		private String sn;
		
		@Expose
		@SerializedName("alias")
		private String alias;
		
		@Expose
		@SerializedName("terminal_icon")
		private int terminalIcon;
		
		/**
		 * Read from "end_time". getServiceTime scales it by 1000, so a stored 1700 is returned as
		 * 1700000.
		 */
		@Expose
		@SerializedName("end_time")
		private long serviceTime;
		
		/**
		 * Boxed types let these two fields be null when the response omits them, so callers must
		 * check for null before unboxing.
		 */
		@Expose
		@SerializedName("ins_end_time")
		private Long insEndTime;
		
		@Expose
		@SerializedName("ins_status")
		private Integer insStatus;
		
		@Expose
		@SerializedName("policy_num")
		private String policyNum;
		
		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getSn() {
			return sn;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public int getTerminalIcon() {
			return terminalIcon;
		}

		public void setTerminalIcon(int terminalIcon) {
			this.terminalIcon = terminalIcon;
		}

		public long getServiceTime() {
			return serviceTime * 1000L;
		}

		public void setServiceTime(long serviceTime) {
			this.serviceTime = serviceTime;
		}

		/**
		 * Returned exactly as stored, without the ×1000 scaling that getServiceTime applies.
		 */
		public Long getInsEndTime() {
			return insEndTime;
		}

		public void setInsEndTime(Long insEndTime) {
			this.insEndTime = insEndTime;
		}

		public Integer getInsStatus() {
			return insStatus;
		}

		public void setInsStatus(Integer insStatus) {
			this.insStatus = insStatus;
		}

		public String getPolicyNum() {
			return policyNum;
		}

		public void setPolicyNum(String policyNum) {
			this.policyNum = policyNum;
		}

	}

}
