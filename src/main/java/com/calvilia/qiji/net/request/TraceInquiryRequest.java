/*
 * Requests a terminal's trace for a time range and prepares it for drawing. onApi passes the
 * request object itself, so the exposed fields tid, start_time, end_time and from, set through the
 * setters, form the query. onAssist converts every trace point and stop point to map coordinates
 * and fills addresses only from the local GeocodeDao. It then stores on the result a bounding box
 * and a line built from the trace points, plus a list of the trace points in selected categories.
 * onParse does nothing.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.calvilia.qiji.db.dao.GeocodeDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.TraceInquiryResult;
import com.calvilia.qiji.net.result.TraceInquiryResult.StopPoint;
import com.calvilia.qiji.net.result.TraceInquiryResult.TracePoint;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TraceInquiryRequest extends HttpRequest<TraceInquiryResult> {
	
	@Expose
	@SerializedName("tid")
	private String tid;
	
	@Expose
	@SerializedName("start_time")
	private long startTime;
	
	@Expose
	@SerializedName("end_time")
	private long endTime;
	
	/**
	 * Starts at 1 unless setFrom changes it.
	 */
	@Expose
	@SerializedName("from")
	private long from = 1;
	
	public TraceInquiryRequest(Context context) {
		super(context);
	}

	@Override
	protected TraceInquiryResult onApi() throws Exception {
		return QijiApiManager.getApi(context).traceInquiry(this);
	}

	@Override
	protected void onAssist(TraceInquiryResult result) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		GeocodeDao geocodeDao = new GeocodeDao(context);
		
		// The bounds and the line collect, in list order, only the trace points that pass the zero
		// check; stop points are never added to either.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<LatLng> lines = new ArrayList<LatLng>();
		
		List<TracePoint> tracePoints = result.getTracePoints();
		List<TracePoint> alertPoints = new ArrayList<TracePoint>();
		
		for (TracePoint tracePoint : tracePoints) {
			// Points whose raw values are both zero are left out of the bounds, the line and
			// alertPoints, and keep latitude and longitude at 0.
			if (Math.abs(tracePoint.getRawX()) == 0 && Math.abs(tracePoint.getRawY()) == 0) {
				continue;
			}
			double x = tracePoint.getRawX() / 3600000D;
			double y = tracePoint.getRawY() / 3600000D;

			LatLng src = new LatLng(y, x);
			converter.coord(src);
			LatLng point = converter.convert();

			tracePoint.setLongitude(point.longitude);
			tracePoint.setLatitude(point.latitude);
			
			builder.include(point);
			lines.add(point);
			
			// Unlike the terminal requests, no network geocode is tried here, so without a cached
			// entry the address stays empty.
			if (tracePoint.getAddress().length() == 0) {
				GeocodeEntity entity = geocodeDao.find(point.latitude, point.longitude);
				if (entity != null) {
					tracePoint.setAddress(entity.getAddress());
				}
			}
			
			// Categories 2, 3, 5, 8, 9, 10 and 11 fall through to one add; any other category is
			// left out of alertPoints.
			switch (tracePoint.getCategory()) {
			case 2:
			case 3:
			case 5:
			case 8:
			case 9:
			case 10:
			case 11:
				alertPoints.add(tracePoint);
				break;
			}
			
		}
		// These three values are set after the loop, so they reflect every trace point the loop
		// processed.
		result.setBounds(builder.build());
		result.setLines(lines);
		result.setAlertPoints(alertPoints);
		
		// Stop points get the same conversion and cache-only address fill, but they change nothing
		// else on the result.
		for (StopPoint stopPoint : result.getStopPoints()) {
			if (Math.abs(stopPoint.getRawX()) == 0 && Math.abs(stopPoint.getRawY()) == 0) {
				continue;
			}
			double x = stopPoint.getRawX() / 3600000D;
			double y = stopPoint.getRawY() / 3600000D;
			
			LatLng src = new LatLng(y, x);
			converter.coord(src);
			LatLng point = converter.convert();
			
			stopPoint.setLongitude(point.longitude);
			stopPoint.setLatitude(point.latitude);
			
			if (stopPoint.getAddress().length() == 0) {
				GeocodeEntity entity = geocodeDao.find(point.latitude, point.longitude);
				if (entity != null) {
					stopPoint.setAddress(entity.getAddress());
				}
			}
		}
	}
	
	@Override
	protected void onParse(TraceInquiryResult result) {
		
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public void setFrom(long from) {
		this.from = from;
	}

}
