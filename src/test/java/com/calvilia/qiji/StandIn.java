package com.calvilia.qiji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.cache.entity.User;
import com.calvilia.qiji.net.request.LoginAndTerminalInquiryRequest;
import com.calvilia.qiji.net.result.TerminalInquiryResult;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * The server stand-in on its seed for each test, also the http proxy that reaches Baidu's
 * geocoder; with the helpers the tests share.
 */
public class StandIn extends ExternalResource {

    /** The seed's account. */
    public static final String ACCOUNT = "13800000001";

    /** The started server, for tests that change or look into it. */
    public ApiServer api;

    @Override
    protected void before() throws Throwable {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ApiServer.PORT));
        api = new ApiServer("stubs/standin/seed.json");
        api.start();
    }

    @Override
    protected void after() {
        api.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Saves the seed's account with this password as the cached user. */
    public static void saveAccount(Context context, String password) {
        Cache cache = CacheHelper.getInstance(context);
        User user = cache.findUser();
        user.setAccount(ACCOUNT);
        user.setPassword(password);
        cache.updateUser(user);
    }

    /** Saves the seed's account and logs in with it, as the app does on start. */
    public static TerminalInquiryResult login(Context context) throws Exception {
        saveAccount(context, "123456");
        return new LoginAndTerminalInquiryRequest(context).syncExecuteAndParse();
    }

    /** Runs the main looper and waits, for up to about 10 s, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
