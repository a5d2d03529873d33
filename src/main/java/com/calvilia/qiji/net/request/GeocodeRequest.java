/*
 * Turns a latitude and longitude into address text through the Baidu geocode API and caches that
 * text locally. onApi formats the position and fails on a non-zero status. It rebuilds the
 * description from the first point of interest when one exists, stores the description in the
 * geocode table under scaled coordinates and returns the whole reply.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.R;
import com.calvilia.qiji.db.dao.GeocodeDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.calvilia.qiji.net.BaiduApiManager;
import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.result.GeocodeResult;

import java.util.List;
import java.util.Locale;

public class GeocodeRequest extends HttpRequest<GeocodeResult> {

    private double latitude;
    private double longitude;

    public GeocodeRequest(Context context) {
        super(context);
    }

    @Override
    protected GeocodeResult onApi() throws Exception {
        // %f prints six decimals with a point whatever the device's locale, latitude first. For
        // example, "39.912345,116.400000".
        String location = String.format(Locale.US, "%1$f,%2$f", latitude, longitude);
        GeocodeResult geocodeResult = BaiduApiManager.getApi()
                .geocode("YOUR_BAIDU_API_KEY", location, "json", 1);
        // Any non-zero status becomes an exception carrying the network_error text, so nothing is
        // cached.
        if (geocodeResult.getStatus() != 0) {
            throw new Exception(context.getString(R.string.network_error));
        }
        GeocodeResult.Result result = geocodeResult.getAddress();
        List<GeocodeResult.Result.Poi> pois = result.getPois();
        String address;
        // With no points of interest, the reply's own description is kept unchanged and cached as
        // is.
        if (pois != null && pois.size() > 0) {
            GeocodeResult.Result.Poi poi = pois.get(0);
            if (poi.getDistance() > 0) {
                // 如果距离大于0，说明返回了有效值
                address = context.getString(R.string.address, result.getDescription(), poi.getName()
                        + poi.getDirection() + poi.getDistance());
            } else {
                // A distance of zero or less skips the address format string and appends a fixed
                // text in place of the distance.
                address = result.getDescription() + poi.getName() + poi.getDirection() + "小于1米";
            }
            result.setDescription(address);
        }
        
        GeocodeEntity entity = new GeocodeEntity();
        // Coordinates are stored scaled by 10000 and truncated toward zero, so 39.912345 becomes
        // 399123.
        entity.setLatitude((int) (latitude * 10000));
        entity.setLongitude((int) (longitude * 10000));
        entity.setAddress(result.getDescription());
        
        new GeocodeDao(context).create(entity);
        return geocodeResult;
    }
    
    @Override
    protected void onCookiesOutDate() throws Exception {
        throw new Exception(context.getString(R.string.network_error));
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
