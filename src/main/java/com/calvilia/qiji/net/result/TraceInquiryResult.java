/*
 * Gson fills the track and stop lists from the response, and the map-side fields are filled
 * afterwards through the setters. Each point keeps its raw integer coordinates next to a decimal
 * longitude and latitude. The decimals stay 0 until setLongitude and setLatitude are called, so
 * getPoint only means something after that conversion. Every time value is stored in seconds and
 * returned in milliseconds.
 */
package com.calvilia.qiji.net.result;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.calvilia.qiji.net.HttpResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A terminal's positions ("track") and stops ("stop") over a time range. Bounds, lines and alert
 * points are not in JSON: TraceInquiryRequest.onAssist builds them from the converted points.
 */
public class TraceInquiryResult extends HttpResult {

	@Expose
	@SerializedName("track")
	private List<TracePoint> tracePoints;

	@Expose
	@SerializedName("stop")
	private List<StopPoint> stopPoints;

	/**
	 * These three are not read from the response and stay null until their setters run, so readers
	 * must check them for null.
	 */
	private LatLngBounds bounds;
	private List<LatLng> lines;
	private List<TracePoint> alertPoints;

	public List<TracePoint> getTracePoints() {
		return tracePoints;
	}

	public List<StopPoint> getStopPoints() {
		return stopPoints;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public List<LatLng> getLines() {
		return lines;
	}

	public void setLines(List<LatLng> lines) {
		this.lines = lines;
	}

	public List<TracePoint> getAlertPoints() {
		return alertPoints;
	}

	public void setAlertPoints(List<TracePoint> alertPoints) {
		this.alertPoints = alertPoints;
	}

	public static class TracePoint {

		/**
		 * Raw longitude and latitude in 1/3,600,000 degree, as in TerminalInquiryResult.
		 */
		@Expose
		@SerializedName("longitude")
		private long rawX;

		@Expose
		@SerializedName("latitude")
		private long rawY;

		@Expose
		@SerializedName("address")
		private String address;

		/**
		 * Seconds, as received; getLocateTime gives milliseconds.
		 */
		@Expose
		@SerializedName("alert_time")
		private long locateTime;

		@Expose
		@SerializedName("speed")
		private float speed;

		@Expose
		@SerializedName("degree")
		private float degree;

		@Expose
		@SerializedName("category")
		private int category;

		/**
		 * Converted coordinates, 0 until set. Under the 1/3,600,000 unit, a raw value of
		 * 410,400,000 corresponds to 114 degrees.
		 */
		private double longitude = 0;
		private double latitude = 0;

		public long getRawX() {
			return rawX;
		}

		public long getRawY() {
			return rawY;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public long getLocateTime() {
			// Seconds times 1000, so 1,600,000,000 becomes 1,600,000,000,000.
			return locateTime * 1000L;
		}

		public float getSpeed() {
			return speed;
		}

		public float getDegree() {
			return degree;
		}

		public int getCategory() {
			return category;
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

		/**
		 * LatLng takes latitude first, the reverse of the field order; before conversion this
		 * returns (0, 0).
		 */
		public LatLng getPoint() {
			return new LatLng(latitude, longitude);
		}
	}

	public static class StopPoint {

		@Expose
		@SerializedName("longitude")
		private long rawX;

		@Expose
		@SerializedName("latitude")
		private long rawY;

		@Expose
		@SerializedName("address")
		private String address;

		/**
		 * Seconds, as received; the getters give milliseconds.
		 */
		@Expose
		@SerializedName("start_time")
		private long startTime;

		@Expose
		@SerializedName("end_time")
		private long endTime;

		/**
		 * Same role as in TracePoint: decimal degrees that stay 0 until the setters run, read back
		 * by getPoint.
		 */
		private double longitude = 0;
		private double latitude = 0;

		public long getRawX() {
			return rawX;
		}

		public long getRawY() {
			return rawY;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public long getStartTime() {
			return startTime * 1000L;
		}

		/**
		 * Subtracting getStartTime from this gives the stop's length in milliseconds; a start of
		 * 600 and an end of 1,500 seconds give 900,000 ms.
		 */
		public long getEndTime() {
			return endTime * 1000L;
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

		public LatLng getPoint() {
			return new LatLng(latitude, longitude);
		}
	}

}
