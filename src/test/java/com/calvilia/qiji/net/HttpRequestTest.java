/*
 * Runs request classes against the servers that the StandIn rule starts for each test. The cases
 * are login with terminal inquiry, reverse geocoding under a locale that writes a decimal comma, a
 * wrong password, a session lost between requests, and an order carrying a cart. Tests that need a
 * login store the account with StandIn.saveAccount and run LoginRequest before the request under
 * test.
 */
package com.calvilia.qiji.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.net.request.GeocodeRequest;
import com.calvilia.qiji.net.request.LoginAndTerminalInquiryRequest;
import com.calvilia.qiji.net.request.LoginRequest;
import com.calvilia.qiji.net.request.ProfileInquiryRequest;
import com.calvilia.qiji.net.request.ShopOrdersCommitRequest;
import com.calvilia.qiji.net.result.ProfileInquiryResult;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;
import com.calvilia.qiji.net.result.TerminalInquiryResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/**
 * The project's requests against the server stand-in, started in-process; Baidu's geocoder is
 * reached through the http proxy settings, as in a run.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginThenTerminalsWithTheirAddress() throws Exception {
        TerminalInquiryResult result = StandIn.login(context);

        // Status 0 is the success case, compared with status 2 for the wrong password below.
        assertEquals(0, result.getStatus());
        TerminalInquiryResult.Terminal terminal = result.getTerminals().get(0);
        assertEquals("T1001", terminal.getTid());
        assertEquals(22.2569, terminal.getLatitude(), 1e-6);
        assertEquals("广东省珠海市香洲区人民东路珠海市政府西165米", terminal.getAddress());
        // Login also updates the cached user: the nickname checked here comes from the server's
        // reply and is never set by this test.
        assertEquals("测试用户", CacheHelper.getInstance(context).findUser().getNickName());
    }

    @Test
    public void geocodeAsksForThePointWhateverTheLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // a locale that writes 22,2569
        Locale.setDefault(Locale.GERMANY);
        try {
            GeocodeRequest request = new GeocodeRequest(context);
            request.setLatitude(22.2569);
            request.setLongitude(113.5624);
            assertEquals("广东省珠海市香洲区人民东路珠海市政府西165米", request.syncExecute().getAddress().getDescription());
        } finally {
            // Restoring the locale in finally keeps later tests in this JVM on the default locale,
            // even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() throws Exception {
        // The server rejects password 654321. The request then returns status 2 with the server's
        // message instead of throwing.
        StandIn.saveAccount(context, "654321");

        TerminalInquiryResult result = new LoginAndTerminalInquiryRequest(context).syncExecuteAndParse();

        assertEquals(2, result.getStatus());
        assertEquals("密码错误", result.getMessage());
    }

    @Test
    public void lostSessionLogsInAgainAndRetries() throws Exception {
        StandIn.saveAccount(context, "123456");
        new LoginRequest(context).syncExecute();
        // After dropSessions the server no longer knows the session from the login above. The
        // profile request can only reach onSuccess if the request path logs in again and repeats
        // the call.
        standIn.api.dropSessions();

        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, hand back either the result or the error message.
        final Object[] outcome = new Object[1];
        new ProfileInquiryRequest(context).asyncExecute(new HttpCallback<ProfileInquiryResult>(context, false) {
            @Override
            public void onSuccess(ProfileInquiryResult result) {
                outcome[0] = result;
            }

            @Override
            public void onError(String msg) {
                outcome[0] = msg;
            }
        });
        // asyncExecute returns before either callback runs, so the test polls until one of them
        // has filled the slot.
        StandIn.waitFor(() -> outcome[0] != null);

        // When an error arrives instead of a result, the assertion message shows that error text.
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof ProfileInquiryResult);
        assertEquals("13900000002", ((ProfileInquiryResult) outcome[0]).getProfile().getBackupTel());
    }

    @Test
    public void orderCarriesTheCartInItsBody() throws Exception {
        StandIn.saveAccount(context, "123456");
        new LoginRequest(context).syncExecute();

        // The cart holds two lines: G01 with a count of 2 and G11 with a count of 1.
        ShopOrdersCommitRequest.Cart service = new ShopOrdersCommitRequest.Cart();
        service.setGoodsId("G01");
        service.setCount(2);
        ShopOrdersCommitRequest.Cart insurance = new ShopOrdersCommitRequest.Cart();
        insurance.setGoodsId("G11");
        insurance.setCount(1);
        ShopOrdersCommitRequest request = new ShopOrdersCommitRequest(context);
        request.setTid("T1001");
        request.setCart(Arrays.asList(service, insurance));

        ShopOrdersCommitResult result = request.syncExecute();

        assertEquals(0, result.getStatus());
        ShopOrdersCommitResult.Res order = result.getRes();
        assertNotNull(order.getId());
        // The server's reply sets the total and the order list: three orders come back for two
        // cart lines, and the third one's type name is checked.
        assertEquals(339f, order.getTotalPrice(), 0.001);
        assertEquals(3, order.getOrders().size());
        assertEquals("保险", order.getOrders().get(2).getTypeName());
    }
}
