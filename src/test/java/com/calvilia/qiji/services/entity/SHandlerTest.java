/*
 * Feeds raw push JSON to SHandler.onMessage and checks the effects. S7 changes the cached user's
 * nickname. An S3 alert posts a notification whose intent opens MainApp with the map on the alert
 * point. An S4 removal that arrives while the address look-up started by S9 is pending must not
 * crash the main thread. The StandIn rule supplies the servers, and StandIn.login leaves terminal
 * T1001 in the cache.
 */
package com.calvilia.qiji.services.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.app.MainApp;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SHandlerTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Cache cache = CacheHelper.getInstance(context);

    private void saveUser() {
        User user = cache.findUser();
        user.setAccount("13800000001");
        user.setPassword("123456");
        user.setNickName("测试用户");
        cache.updateUser(user);
    }

    @Test
    public void s7ChangesTheCachedNickname() {
        // A cached user has to exist before S7 arrives, so the packet has a user to change.
        saveUser();

        new SHandler(context).onMessage("S7", "{\"packet_type\":\"S7\",\"nickname\":\"小骑\"}");

        assertEquals("小骑", cache.findUser().getNickName());
    }

    @Test
    public void s3AlertNotificationOpensMainAppOnThatAlert() throws Exception {
        StandIn.login(context);
        AppStatusManager.getInstance().setAppStatus(2);

        // 22.26, 113.56 in 1/3600000 degree
        new SHandler(context).onMessage("S3", "{\"packet_type\":\"S3\",\"tid\":\"T1001\",\"latitude\":80136000,"
                + "\"longitude\":408816000,\"address\":\"珠海市香洲区测试路1号\",\"category\":3,\"nid\":9,"
                + "\"alert_time\":1700000000,\"speed\":0,\"degree\":0,\"pbat\":70}");

        // Exactly one notification is expected, with its title and text; the text is expected to
        // follow from category 3.
        List<Notification> notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals("我的电动车", shadowOf(notes.get(0)).getContentTitle());
        assertEquals("非法移动", shadowOf(notes.get(0)).getContentText());
        // getSavedIntent gives the Intent inside the PendingIntent, so the activity starts from
        // exactly what tapping the notification would launch.
        Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
        MainApp main = Robolectric.buildActivity(MainApp.class, open).setup().get();
        // Idling the main looper for one second lets posted work, such as moving the map and
        // opening the info window, run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        BaiduMap map = main.getMapView().getMap();
        // 80136000 / 3600000 = 22.26, the latitude the map is expected to centre on.
        assertEquals(22.26, map.getMapStatus().target.latitude, 1e-6);
        TextView address = (TextView) map.getInfoWindow().getBitmapDescriptor().getView().findViewById(R.id.info_address);
        assertEquals("地址：珠海市香洲区测试路1号", address.getText().toString());
    }

    @Test
    public void terminalRemovedWhileItsAddressIsLookedUp() throws Exception {
        SHandler handler = new SHandler(context);
        String removal = "{\"packet_type\":\"S4\",\"operations\":[{\"optype\":0,\"tid\":\"T1001\"}]}";
        // the look-up runs at once and its answer waits on the main looper until the terminal is
        // gone; what the answer throws there would stop the app
        List<Throwable> crashes = new ArrayList<>();
        // Robolectric runs main-looper tasks on the test thread. An exception thrown there by the
        // look-up's answer is therefore collected here and counted at the end instead of failing
        // the run in some other way.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler crash = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // An immediate IO scheduler makes the look-up request run inside onMessage, so only its
        // answer is left queued on the main looper. RxJavaHooks.reset in finally restores the
        // normal scheduler for other tests.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            // the geocoder answers
            StandIn.login(context);
            // The address is empty, which leaves SHandler to look it up for the point.
            handler.onMessage("S9", "{\"packet_type\":\"S9\",\"tid\":\"T1001\",\"latitude\":80136000,"
                    + "\"longitude\":408816000,\"address\":\"\",\"alert_time\":1700000000,\"pbat\":60}");
            handler.onMessage("S4", removal);
            // The removal is handled before the looper runs, so the queued answer finds T1001
            // already gone.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(cache.findTerminalByTid("T1001"));

            // the geocoder can't be reached
            StandIn.login(context);
            // With the server stopped, the look-up fails. That failure path runs after the removal
            // too and also must not throw.
            standIn.api.stop();
            handler.onMessage("S9", "{\"packet_type\":\"S9\",\"tid\":\"T1001\",\"latitude\":80172000,"
                    + "\"longitude\":408816000,\"address\":\"\",\"alert_time\":1700000060,\"pbat\":60}");
            handler.onMessage("S4", removal);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(cache.findTerminalByTid("T1001"));
            assertEquals(0, crashes.size());
        } finally {
            main.setUncaughtExceptionHandler(crash);
            RxJavaHooks.reset();
        }
    }
}
