/*
 * Checks the app's update prompt. The StandIn server is set to report a version code, the
 * Application's update check runs, and the test reads the notifications posted. Version code 34
 * raises no notice, while 35 raises one notice whose intent opens UpdateApp. There the download
 * button starts a view intent for the download address.
 */
package com.calvilia.qiji.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.Application;
import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Each test replaces the IO scheduler hook, so it is reset afterwards to keep later tests on
     * the normal schedulers.
     */
    @After
    public void resetRx() {
        RxJavaHooks.reset();
    }

    /** Runs the app's update check against a server at this version and returns the notices. */
    private List<Notification> checkAgainst(int versionCode) {
        // The second argument is the version name the server reports, which UpdateApp shows.
        standIn.api.setVersion(versionCode, "1.3.0");
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the request runs as it is made; its answer waits on the main looper
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        app.startUpdate();
        // idle() delivers the answer waiting on the main looper, after which any notice has been
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void sameVersionRaisesNoNotice() {
        // The test names 34 as the app's own version code; 35 in the next test is one higher.
        assertTrue(checkAgainst(34).isEmpty());
    }

    @Test
    public void higherVersionNoticeOpensUpdateAppWithItsDownload() {
        List<Notification> notices = checkAgainst(35);
        assertEquals(1, notices.size());

        // Status 2 is set before UpdateApp is built from the notice's intent, so the screen is
        // created in that app state.
        AppStatusManager.getInstance().setAppStatus(2);
        // The PendingIntent's saved intent is the one the notice would start when tapped.
        Intent opened = shadowOf(notices.get(0).contentIntent).getSavedIntent();
        UpdateApp update = Robolectric.buildActivity(UpdateApp.class, opened).setup().get();
        assertEquals("新版本：1.3.0", ((TextView) update.findViewById(R.id.update_version)).getText().toString());

        // The download button hands the address from the server's answer to an ACTION_VIEW intent.
        update.findViewById(R.id.update_download).performClick();
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18080/download", download.getDataString());
    }
}
