/*
 * Drives MainApp's trace and alert screens after logging in. The trace test picks the last hour,
 * waits for the route's end marker on the Baidu map, and reads marker counts and info-window
 * fields. The alert test opens MainApp with an alert payload, waits until the server counts one
 * unread alert, then filters the alert list by type. Markers are told apart by their icon resource
 * id, and info-window text is read from the view behind the window's bitmap descriptor.
 */
package com.calvilia.qiji.app.fragment;

import static com.calvilia.qiji.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.app.MainApp;
import com.calvilia.qiji.net.request.TerminalInquiryRequest;
import com.calvilia.qiji.services.entity.S3;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The trace and alert screens of MainApp, logged in against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TraceAlertTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void login() throws Exception {
        StandIn.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Collects the map's markers drawn with the given icon resource and skips every other overlay.
     */
    private static List<Marker> markers(BaiduMap map, int icon) {
        List<Marker> list = new ArrayList<Marker>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).getIcon().getResourceId() == icon) {
                list.add((Marker) overlay);
            }
        }
        return list;
    }

    /**
     * Reads a text field from the view of the open info window; an info window must be showing.
     */
    private static String info(BaiduMap map, int id) {
        return ((TextView) map.getInfoWindow().getBitmapDescriptor().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void lastHourTraceWithItsStopPoint() throws Exception {
        MainApp main = Robolectric.buildActivity(MainApp.class).setup().get();
        main.findViewById(R.id.menu_trace).performClick();
        // the range is picked before the first update gives the screen its terminal
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.head_title_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.last_hour).performClick();
        BaiduMap map = main.getMapView().getMap();
        // The end marker appears once the trace has loaded, so waiting for it waits for the whole
        // route.
        waitFor(() -> markers(map, R.drawable.iv_marker_end).size() == 1);

        // six positions in the last hour: two alerts, and one stop of two positions at speed 0
        assertEquals(1, markers(map, R.drawable.iv_marker_stop).size());
        assertEquals(1, markers(map, R.drawable.iv_marker_alert_3).size());
        // Each trace_next click moves the info window one position along the trace, and after two
        // clicks it reads 2/6.
        main.findViewById(R.id.trace_next).performClick();
        main.findViewById(R.id.trace_next).performClick();
        assertEquals("2/6", info(map, R.id.info_count));

        // Clicking the stop marker opens its window, which shows how long the stop lasted.
        map.performMarkerClick(markers(map, R.drawable.iv_marker_stop).get(0));
        assertEquals("停留：10分钟", info(map, R.id.info_stop));
        // Clicking the window starts an address lookup that fills info_address asynchronously,
        // hence the wait.
        map.performInfoWindowClick();
        waitFor(() -> info(map, R.id.info_address).contains("珠海市政府"));
    }

    @Test
    public void alertListAfterOneUnreadMarkSent() throws Exception {
        // Builds the alert payload that MainApp receives in its "data" extra; the wait below polls
        // the server until T1001's unread count is 1.
        S3 s3 = new S3();
        s3.setTid("T1001");
        s3.setNid(1);
        s3.setCategory(2);
        s3.setLatitude(22.2650);
        s3.setLongitude(113.5600);
        s3.setAddress("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainApp.class).putExtra("data", s3);
        MainApp main = Robolectric.buildActivity(MainApp.class, intent).setup().get();
        waitFor(() -> {
            // The inquiry throws checked exceptions, which the polled condition cannot, so they
            // are rethrown unchecked.
            try {
                return new TerminalInquiryRequest(main).syncExecuteAndParse().getTerminals().get(0).getTerUnread() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        main.findViewById(R.id.menu_alert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.alert_listview);
        // Two alerts are listed before any filter is applied.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // the type filter: from every type to 非法移动 alone
        main.findViewById(R.id.alert_type).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        types.performItemClick(null, 0, 0);
        types.performItemClick(null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The type filter takes effect only when alert_inquiry queries again, leaving one alert.
        main.findViewById(R.id.alert_inquiry).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // populateItems makes the list build child views for its new contents, since getChildAt
        // reads those views.
        shadowOf(list).populateItems();
        assertEquals("非法移动", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
    }
}
