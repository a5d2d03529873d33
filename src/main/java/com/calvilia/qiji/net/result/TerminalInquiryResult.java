/*
 * Holds the terminal inquiry response, a list under "res" of Terminal entries. Each Terminal holds
 * wire fields read by their Gson names, several of which differ from the Java field names. It also
 * holds longitude and latitude doubles that carry no @Expose. TerminalInquiryRequest.onAssist
 * fills these from rawX and rawY and fills address when it is empty. The realtime request uses a
 * separate Terminal type from TerminalRealtimeResult.
 */
package com.calvilia.qiji.net.result;

import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TerminalInquiryResult extends HttpResult {
	
	/**
	 * TerminalInquiryRequest walks this same list in onAssist and passes it to
	 * CacheHelper.updateTerminals in onParse.
	 */
	@Expose
	@SerializedName("res")
	private List<Terminal> terminals;

	public List<Terminal> getTerminals() {
		return terminals;
	}

	public void setTerminals(List<Terminal> terminals) {
		this.terminals = terminals;
	}
	
	/**
	 * A plain holder with only getters and setters. After parsing, the request writes the two
	 * converted coordinates, and the address when it was empty.
	 */
	public static class Terminal {
		
		@Expose
		@SerializedName("tid")
		private String tid;
		
		@Expose
		@SerializedName("alias")
		private String alias;
		
		@Expose
		@SerializedName("sn")
		private String sn;
		
		/**
		 * The JSON "longitude" key lands here as a raw long. TerminalInquiryRequest divides it by
		 * 3,600,000 before coordinate conversion, so 406800000 becomes 113.0.
		 */
		@Expose
		@SerializedName("longitude")
		private long rawX;
		
		/**
		 * Same for "latitude": a raw 81000000 becomes 22.5 before coordinate conversion.
		 */
		@Expose
		@SerializedName("latitude")
		private long rawY;
		
		/**
		 * An empty string here makes TerminalInquiryRequest look the address up, first in
		 * GeocodeDao and then over the network. A non-empty value is kept.
		 */
		@Expose
		@SerializedName("address")
		private String address;
		
		/**
		 * Read from "alert_time" and returned without scaling, unlike AlertPoint's getLocateTime.
		 */
		@Expose
		@SerializedName("alert_time")
		private long locateTime;
		
		@Expose
		@SerializedName("locate_error")
		private int locateError;
		
		@Expose
		@SerializedName("speed")
		private float speed;
		
		@Expose
		@SerializedName("altitude")
		private float altitude;
		
		@Expose
		@SerializedName("degree")
		private float degree;

		@Expose
		@SerializedName("terminal_icon")
		private int terminalIcon;

		@Expose
		@SerializedName("charge_status")
		private int chargeStatus;
		
		@Expose
		@SerializedName("engine_lock")
		private int engineLock;
		
		@Expose
		@SerializedName("acc_lock")
		private int accLock;
		
		/**
		 * pbat and the fields after it are plain values with no conversion or checks in this
		 * class.
		 */
		@Expose
		@SerializedName("pbat")
		private int pbat;
        
        @Expose
	    @SerializedName("temperature")
	    private int temperature;
        
        @Expose
	    @SerializedName("terminal_status")
	    private int terminalStatus;
        
        @Expose
	    @SerializedName("ter_unread")
	    private int terUnread;
        
        @Expose
	    @SerializedName("soft_version")
	    private String softVersion;

		private double longitude = 0;
		private double latitude = 0;

		public String getTid() {
			return tid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public long getRawX() {
			return rawX;
		}

		public void setRawX(long rawX) {
			this.rawX = rawX;
		}

		public long getRawY() {
			return rawY;
		}

		public void setRawY(long rawY) {
			this.rawY = rawY;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public long getLocateTime() {
			return locateTime;
		}

		public void setLocateTime(long locateTime) {
			this.locateTime = locateTime;
		}

		public int getLocateError() {
			return locateError;
		}

		public void setLocateError(int locateError) {
			this.locateError = locateError;
		}

		public float getSpeed() {
			return speed;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public float getAltitude() {
			return altitude;
		}

		public void setAltitude(float altitude) {
			this.altitude = altitude;
		}

		public float getDegree() {
			return degree;
		}

		public void setDegree(float degree) {
			this.degree = degree;
		}

		public int getTerminalIcon() {
			return terminalIcon;
		}

		public void setTerminalIcon(int terminalIcon) {
			this.terminalIcon = terminalIcon;
		}

		public int getPbat() {
			return pbat;
		}

		public void setPbat(int pbat) {
			this.pbat = pbat;
		}

		public int getAccLock() {
			return accLock;
		}

		public void setAccLock(int accLock) {
			this.accLock = accLock;
		}

		public int getEngineLock() {
			return engineLock;
		}

		public void setEngineLock(int engineLock) {
			this.engineLock = engineLock;
		}

		public int getChargeStatus() {
			return chargeStatus;
		}

		public void setChargeStatus(int chargeStatus) {
			this.chargeStatus = chargeStatus;
		}

		public int getTemperature() {
			return temperature;
		}

		public void setTemperature(int temperature) {
			this.temperature = temperature;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getSn() {
			return sn;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public int getTerminalStatus() {
			return terminalStatus;
		}

		public void setTerminalStatus(int terminalStatus) {
			this.terminalStatus = terminalStatus;
		}

		public int getTerUnread() {
			return terUnread;
		}

		public void setTerUnread(int terUnread) {
			this.terUnread = terUnread;
		}

		public String getSoftVersion() {
			return softVersion;
		}

		public void setSoftVersion(String softVersion) {
			this.softVersion = softVersion;
		}
	}

}
