/*
 * Fetches the terminal list through QijiApiManager, then onAssist fills each terminal's map
 * coordinates and address, and onParse hands the list to CacheHelper.updateTerminals. onAssist
 * changes the Terminal objects inside the result in place, so anything that later reads the same
 * result sees the converted longitude, latitude and any address found. Addresses come first from
 * the local GeocodeDao. Only when it has no match does a blocking GeocodeRequest run for that
 * terminal.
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
import com.calvilia.qiji.net.result.TerminalInquiryResult;
import com.calvilia.qiji.net.result.TerminalInquiryResult.Terminal;

import java.util.List;

public class TerminalInquiryRequest extends HttpRequest<TerminalInquiryResult> {

    public TerminalInquiryRequest(Context context) {
        super(context);
    }

    @Override
    protected TerminalInquiryResult onApi() throws Exception {
        return QijiApiManager.getApi(context).terminalInquiry();
    }

    @Override
    protected void onAssist(TerminalInquiryResult result) {
        // One converter serves every terminal: from(GPS) is set once, and each pass then calls
        // coord() and convert().
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);

        GeocodeDao geocodeDao = new GeocodeDao(context);

        List<Terminal> terminals = result.getTerminals();

        for (Terminal terminal : terminals) {
            // A terminal whose raw x and y are both zero gets no conversion and no address lookup,
            // so its longitude and latitude keep their default of 0.
            if (Math.abs(terminal.getRawX()) == 0 && Math.abs(terminal.getRawY()) == 0) {
                continue;
            }
            // Raw values are integers divided by 3,600,000 before conversion; for example, rawX
            // 406800000 gives 113.0 and rawY 81000000 gives 22.5.
            double x = terminal.getRawX() / 3600000D;
            double y = terminal.getRawY() / 3600000D;

            // LatLng takes latitude first, so y goes before x.
            LatLng src = new LatLng(y, x);
            converter.coord(src);
            LatLng point = converter.convert();

            terminal.setLongitude(point.longitude);
            terminal.setLatitude(point.latitude);

            // Only an empty server address starts a lookup; a non-empty address is kept as sent.
            if (terminal.getAddress().length() == 0) {
                GeocodeEntity entity = geocodeDao.find(point.latitude, point.longitude);
                if (entity != null) {
                    terminal.setAddress(entity.getAddress());
                } else {
                    GeocodeRequest request = new GeocodeRequest(context);
                    request.setLatitude(point.latitude);
                    request.setLongitude(point.longitude);
                    // A failed request is printed and swallowed, and a non-zero status is ignored,
                    // so the address stays empty and the loop moves on to the next terminal.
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
    }

    @Override
    protected void onParse(TerminalInquiryResult result) {
        CacheHelper.getInstance(context).updateTerminals(result.getTerminals());
    }

}
