/*
 * Queries alerts for a set of terminals over a time range and set of categories, then reshapes the
 * reply before callers see it. The object itself goes to alertInquiry, so its four exposed fields
 * form the query. onAssist walks every alert point of every result entry. It drops unlisted
 * categories, converts kept points' raw coordinates and fills blank addresses from the local
 * geocode cache.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calvilia.qiji.db.dao.GeocodeDao;
import com.calvilia.qiji.db.entity.GeocodeEntity;
import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.AlertInquiryResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlertInquiryRequest extends HttpRequest<AlertInquiryResult> {

    @Expose
    private List<String> tids;
    @Expose
    @SerializedName("start_time")
    private long fromTime;
    @Expose
    @SerializedName("end_time")
    private long toTime;
    @Expose
    private Set<Integer> category;

    public AlertInquiryRequest(Context context) {
        super(context);
    }

    @Override
    protected AlertInquiryResult onApi() throws Exception {
        return QijiApiManager.getApi(context).alertInquiry(this);
    }

    @Override
    protected void onAssist(AlertInquiryResult result) {
        // One converter set to GPS input is reused for every point; only its input coordinate
        // changes per call.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        GeocodeDao geocodeDao = new GeocodeDao(context);
        List<AlertInquiryResult.Res> resList = result.getRes();
        for (AlertInquiryResult.Res res : resList) {
            List<AlertInquiryResult.AlertPoint> alertPoints = res.getAlertPoints();
            // An explicit iterator is needed so points can be removed with it.remove() while the
            // list is walked.
            Iterator<AlertInquiryResult.AlertPoint> it = alertPoints.iterator();
            while (it.hasNext()) {
                AlertInquiryResult.AlertPoint alertPoint = it.next();
                // Only these categories are kept; their raw GPS coordinates are converted, all others are dropped
                switch (alertPoint.getCategory()) {
                case 2:
                case 3:
                case 5:
                case 8:
                case 9:
                case 10:
                case 11:
                    // A point whose raw X and Y are both zero is skipped but kept in the list,
                    // with no latitude, longitude or address set.
                    if (Math.abs(alertPoint.getRawX()) == 0 && Math.abs(alertPoint.getRawY()) == 0) {
                        continue;
                    }
                    // Raw values are divided by 3600000, Y becoming latitude and X longitude; rawY
                    // 144000000 and rawX 419400000 give LatLng(40.0, 116.5) before conversion.
                    converter.coord(new LatLng(alertPoint.getRawY() / 3600000d, alertPoint.getRawX() / 3600000d));
                    LatLng latLng = converter.convert();
                    alertPoint.setLatitude(latLng.latitude);
                    alertPoint.setLongitude(latLng.longitude);
                    // Only an empty address is filled, from a cached geocode row for the converted
                    // position; if none is found it stays empty.
                    if (alertPoint.getAddress().length() == 0) {
                        GeocodeEntity geocodeEntity = geocodeDao.find(latLng.latitude, latLng.longitude);
                        if (geocodeEntity != null) {
                            alertPoint.setAddress(geocodeEntity.getAddress());
                        }
                    }
                    break;
                default:
                    it.remove();
                }
            }
        }
    }
    
    @Override
    protected void onParse(AlertInquiryResult result) {
    }

    public void setTids(List<String> tids) {
        this.tids = tids;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public void setCategory(Set<Integer> category) {
        this.category = category;
    }

}
