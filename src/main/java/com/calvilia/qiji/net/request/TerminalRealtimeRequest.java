/*
 * Fetches one terminal's realtime state by tid, and onAssist converts its raw position into map
 * coordinates and fills a missing address. onParse then stores the terminal through
 * CacheHelper.updateTerminal. Address filling follows the list request: the local GeocodeDao is
 * tried first, and a blocking GeocodeRequest runs only when the cache returns nothing.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.db.dao.GeocodeDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.GeocodeResult;
import com.calvilia.qiji.net.result.TerminalRealtimeResult;
import com.calvilia.qiji.net.result.TerminalRealtimeResult.Terminal;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TerminalRealtimeRequest extends HttpRequest<TerminalRealtimeResult> {
	
	@Expose
	@SerializedName("tid")
	private String tid;
	
	public TerminalRealtimeRequest(Context context, String tid) {
		super(context);
		this.tid = tid;
	}

	@Override
	protected TerminalRealtimeResult onApi() throws Exception {
		return QijiApiManager.getApi(context).terminalRealtime(tid);
	}
	
	@Override
	protected void onAssist(TerminalRealtimeResult result) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		
		GeocodeDao geocodeDao = new GeocodeDao(context);
		
		Terminal terminal = result.getTerminal();
		// When both raw values are zero, the method returns before any conversion, leaving
		// longitude, latitude and address as the server gave them.
		if (Math.abs(terminal.getRawX()) == 0 && Math.abs(terminal.getRawY()) == 0) {
			return;
		}
		// Dividing by 3,600,000 turns, for example, rawY 81000000 into 22.5. The pair is then
		// passed to LatLng as (latitude, longitude), so y comes first.
		double x = terminal.getRawX() / 3600000D;
        double y = terminal.getRawY() / 3600000D;
        
        LatLng src = new LatLng(y, x);
        converter.coord(src);
        LatLng point = converter.convert();
        
        terminal.setLongitude(point.longitude);
        terminal.setLatitude(point.latitude);
        
        if (terminal.getAddress().length() == 0) {
        	GeocodeEntity entity = geocodeDao.find(point.latitude, point.longitude);
        	if (entity != null) {
        		terminal.setAddress(entity.getAddress());
        	} else {
        		GeocodeRequest request = new GeocodeRequest(context);
        		request.setLatitude(point.latitude);
        		request.setLongitude(point.longitude);
        		// Exceptions are only printed, and a status other than 0 leaves the address
        		// unchanged, so a failed lookup ends onAssist with the address still empty.
        		try {
					GeocodeResult geocodeResult = request.syncExecute();
					if (geocodeResult.getStatus() == 0) {
						terminal.setAddress(geocodeResult.getAddress().getDescription());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
	}
	
	@Override
	protected void onParse(TerminalRealtimeResult result) {
		CacheHelper.getInstance(context).updateTerminal(result.getTerminal());
	}

}
