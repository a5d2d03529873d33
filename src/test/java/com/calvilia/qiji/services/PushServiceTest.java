/*
 * Starts PushService after a login and waits for it to connect to the push server. It then sends a
 * LockRequest and waits for the S10 reply to reach the cache. The test checks the reply's status,
 * the terminal's lock state and the push log that FileManager writes. Logging is turned on before
 * the service starts, and the service is destroyed once the reply has arrived.
 */
package com.calvilia.qiji.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.net.request.LockRequest;
import com.calvilia.qiji.services.entity.S10;
import com.calvilia.qiji.utils.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

/**
 * PushService as the app starts it after login, against both stand-ins: the push server answers a
 * /lock with S10, which reaches the cache and the push log.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lockReplyFromThePushServerReachesTheCacheAndTheLog() throws Exception {
        Cache cache = CacheHelper.getInstance(context);
        StandIn.login(context);
        // File logging is switched on before the service is created, so that the S10 packet is
        // written to the log file read at the end.
        FileManager.getInstance().saveLogOn(context);
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        // Polls at most 200 × 50 ms = 10 s for the service to connect and stops early once a
        // client is counted. A lock sent before then would have no connection to carry the reply.
        for (int i = 0; i < 200 && standIn.api.push.clientCount() == 0; i++) {
            Thread.sleep(50);
        }

        LockRequest lock = new LockRequest(context);
        lock.setTid("T1001");
        lock.setLock(1);
        assertEquals(0, lock.syncExecute().getStatus());
        List<S10> replies = cache.findMessage();
        // Same 10 s bound, re-reading findMessage on each pass until the reply shows up.
        for (int i = 0; i < 200 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            replies = cache.findMessage();
        }
        service.destroy();

        assertEquals(1, replies.size());
        // The reply's status is expected to be 1, and the terminal's engine lock is expected to
        // become 1.
        assertEquals(1, replies.get(0).getStatus());
        assertEquals(1, cache.findTerminalByTid("T1001").getEngineLock());
        File[] logs = FileManager.getInstance().getFiles(context.getFilesDir() + FileManager.getInstance().getLogFolder());
        // logs[0] is the first file listed in the log folder, and it must contain the S10
        // packet-type line.
        assertTrue(FileManager.getInstance().readFromFile(logs[0].getPath()).contains("报文类型：S10"));
    }
}
