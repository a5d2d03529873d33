/*
 * Exercises the shop screens under Robolectric against the server run by the StandIn rule. The
 * covered areas are the goods types and goods lists, order submission and deletion, WeChat payment
 * by request and by scan code, terminal picking, order detail, cart editing and pull-to-refresh.
 * Each test logs in through setUp and then drives views by clicks, item clicks or raw touch
 * events. It checks the screens, the server's orders through direct requests, and the Cache
 * singleton that carries picked goods and the switched terminal between screens. Asynchronous
 * loads are awaited with waitFor, and main-looper work is flushed with idle().
 */
package com.calvilia.qiji.app;

import static com.calvilia.qiji.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.cache.Cache;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.net.request.LoginAndTerminalInquiryRequest;
import com.calvilia.qiji.net.request.ShopGoodsRequest;
import com.calvilia.qiji.net.request.ShopOauthWechatRequest;
import com.calvilia.qiji.net.request.ShopOrdersCommitRequest;
import com.calvilia.qiji.net.request.ShopOrdersInquiryRequest;
import com.calvilia.qiji.net.request.TerminalAddRequest;
import com.calvilia.qiji.net.result.ShopOrdersCommitResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The shop screens against the server stand-in, logged in as the seed's account.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        assertEquals(0, StandIn.login(context).getStatus());
        AppStatusManager.getInstance().setAppStatus(1);
        // SENT collects the requests the app sends through the WeChat API; clearing it keeps an
        // earlier test's request from satisfying a later test's waitFor.
        WXAPIFactory.SENT.clear();
    }

    /** An unpaid order of one year's service for the seed's terminal. */
    private ShopOrdersCommitResult.Res commitOrder() throws Exception {
        // Commits one unit of good G01 for T1001 directly through the request, bypassing the
        // screens. The order tests rely on this adding exactly one order next to the seed's paid
        // one, and the detail test expects it to total 120.00.
        ShopOrdersCommitRequest.Cart cart = new ShopOrdersCommitRequest.Cart();
        cart.setGoodsId("G01");
        cart.setCount(1);
        ShopOrdersCommitRequest request = new ShopOrdersCommitRequest(context);
        request.setTid("T1001");
        request.setCart(Collections.singletonList(cart));
        return request.syncExecute().getRes();
    }

    /** Swipes the row to the left and taps its delete item. */
    private static void swipeDelete(ListView list, int position) {
        // y is the row's vertical centre in the list's coordinates. x moves from 300 to 100, a
        // 200-pixel leftward swipe, with events 10 ms apart. The row's second child is then taken
        // as the revealed menu and its first child as the delete item.
        ViewGroup row = (ViewGroup) list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = { 300, 250, 100, 100 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < xs.length; i++) {
            // Each event reuses t as its down time, so the list sees the four events as a single
            // gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0));
        }
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    /** Pulls the list down past the refresh height and lets go; true while it shows as refreshing. */
    private static boolean pullDown(ViewGroup pull) {
        // Moves straight down one column at x 100, from y 10 to 400, a 390-pixel drag, then
        // releases at 400.
        long t = SystemClock.uptimeMillis();
        float[] ys = { 10, 200, 400, 400 };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        // Reads the first child's translation after the release, so a pull that did not start a
        // refresh and sits back at 0 returns false.
        return pull.getChildAt(0).getTranslationY() > 0;
    }

    /**
     * Searches a fresh inquiry of the server's order list by id and returns null when the server
     * no longer has the order, which is how deletion is checked.
     */
    private ShopOrdersCommitResult.Res orderOnServer(String id) throws Exception {
        for (ShopOrdersCommitResult.Res res : new ShopOrdersInquiryRequest(context).syncExecute().getRes()) {
            if (res.getId().equals(id)) {
                return res;
            }
        }
        return null;
    }

    @Test
    public void goodsListedAndAnOrderSubmitted() throws Exception {
        // the goods types; the footer makes the switched terminal the one paid for
        PayApp types = Robolectric.buildActivity(PayApp.class).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.pay_list);
        // The types list is expected to load three rows; clicking item 0 starts PayServiceApp.
        waitFor(() -> typeList.getAdapter().getCount() == 3);
        typeList.performItemClick(typeList.getChildAt(0), 0, 0);
        PayServiceApp pay = Robolectric.buildActivity(PayServiceApp.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        final ListView goods = (ListView) pay.findViewById(R.id.pay_service_list);
        // the two service goods and the footer
        waitFor(() -> goods.getAdapter().getCount() == 3);
        // Row 1 is the second service good; checking its name pins which good gets picked before
        // the order is built.
        View row = goods.getChildAt(1);
        assertEquals("两年服务", ((TextView) row.findViewById(R.id.pay_service_name)).getText().toString());

        // Picking a good shows a hint, and its yes button must be clicked before SubmitOrderApp is
        // started.
        goods.performItemClick(row, 1, 0);
        pay.findViewById(R.id.pay_service_hint_yes).performClick();
        final SubmitOrderApp submit = Robolectric.buildActivity(SubmitOrderApp.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        // Submitting commits the order and finishes the screen once the server answers, so the
        // test waits on isFinishing before reading the started intent.
        submit.findViewById(R.id.list_footer_submit_order).performClick();
        waitFor(() -> submit.isFinishing());

        // The committed order reaches the next screen as the parcelable "res" extra; 220 is the
        // expected total for the one two-year good.
        ShopOrdersCommitResult.Res res = shadowOf(submit).getNextStartedActivity().getParcelableExtra("res");
        assertEquals(220f, res.getTotalPrice(), 0.001);
        // The new order has status 0 on the server, the same status the WeChat test expects when
        // no payment has been made.
        assertEquals(0, orderOnServer(res.getId()).getStatus());
        // A successful submit also clears the picked service good from the cache.
        assertEquals(null, CacheHelper.getInstance(context).findServiceGoods());
    }

    @Test
    public void ordersListedAndOneDeleted() throws Exception {
        String id = commitOrder().getId();
        OrderApp app = Robolectric.buildActivity(OrderApp.class).setup().get();
        final ListView orders = (ListView) app.findViewById(R.id.order_list);
        // the seed's paid order and the new one
        waitFor(() -> orders.getAdapter().getCount() == 2);
        // Clicking textViewWait narrows the list to one order, the new one, and idle() lets that
        // change run before the count is read.
        app.findViewById(R.id.textViewWait).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, orders.getAdapter().getCount());

        // Deleting asks for confirmation in a dialog, and the row leaves the list only after the
        // server call returns, hence the wait.
        swipeDelete(orders, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> orders.getAdapter().getCount() == 0);

        // The server no longer has the order; clicking textViewAll brings back the full list,
        // where only the seed's paid order remains.
        assertEquals(null, orderOnServer(id));
        app.findViewById(R.id.textViewAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, orders.getAdapter().getCount());
    }

    @Test
    public void wechatPayRequestReachesWechatAndTheOrderStaysUnpaid() throws Exception {
        ShopOrdersCommitResult.Res res = commitOrder();
        PayServiceOrderApp pay = Robolectric.buildActivity(PayServiceOrderApp.class,
                new Intent(context, PayServiceOrderApp.class).putExtra("res", res)).setup().get();

        // The pay button works asynchronously and ends by sending a PayReq through the WeChat API,
        // which SENT records.
        pay.findViewById(R.id.weixin_pay).performClick();
        waitFor(() -> !WXAPIFactory.SENT.isEmpty());

        PayReq req = (PayReq) WXAPIFactory.SENT.get(0);
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        // Sending the request alone changes nothing on the server, so the order keeps status 0.
        assertEquals(0, orderOnServer(res.getId()).getStatus());
    }

    @Test
    public void scanToPayCodeDecodesToTheServersUrl() throws Exception {
        ShopOrdersCommitResult.Res res = commitOrder();
        final PayServiceOrderApp pay = Robolectric.buildActivity(PayServiceOrderApp.class,
                new Intent(context, PayServiceOrderApp.class).putExtra("res", res)).setup().get();

        // PayOrderQrCodeApp is started only after an asynchronous step, so the test waits for the
        // intent before building the screen from it.
        pay.findViewById(R.id.weixin_scan_pay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        PayOrderQrCodeApp qr = Robolectric.buildActivity(PayOrderQrCodeApp.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        final ImageView image = (ImageView) qr.findViewById(R.id.qrcode_image);
        // The code image is set once loading finishes, hence the wait for a drawable.
        waitFor(() -> image.getDrawable() != null);

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the shown bitmap with ZXing: its ARGB pixels feed an RGBLuminanceSource,
        // HybridBinarizer reduces them to black and white, and PURE_BARCODE tells the reader that
        // the image holds nothing but the code.
        String text = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text must equal the URL the server returns for a fresh oauth request on the
        // same order.
        ShopOauthWechatRequest request = new ShopOauthWechatRequest(context);
        request.setOrdersId(res.getId());
        assertEquals(request.syncExecute().getUrl(), text);
    }

    @Test
    public void onlinePayMenuOpensTheGoodsTypes() throws Exception {
        MainApp main = Robolectric.buildActivity(MainApp.class).setup().get();
        main.findViewById(R.id.menu_pay).performClick();
        // idle() runs what the menu click posted to the main looper before online_pay_pay is
        // looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.online_pay_pay).performClick();
        assertEquals(PayApp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void insuranceGoodPickedIntoTheOrder() throws Exception {
        PayApp types = Robolectric.buildActivity(PayApp.class).setup().get();
        final ListView typeList = (ListView) types.findViewById(R.id.pay_list);
        waitFor(() -> typeList.getAdapter().getCount() == 3);
        // Item 1 of the types list starts PayInsuranceApp.
        typeList.performItemClick(typeList.getChildAt(1), 1, 0);
        PayInsuranceApp pay = Robolectric.buildActivity(PayInsuranceApp.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        final ListView goods = (ListView) pay.findViewById(R.id.pay_service_list);
        // the insurance good and the footer
        waitFor(() -> goods.getAdapter().getCount() == 2);
        View row = goods.getChildAt(0);
        assertEquals("盗抢险", ((TextView) row.findViewById(R.id.pay_service_name)).getText().toString());

        goods.performItemClick(row, 0, 0);
        // pay_action stores the picked good in the cache before SubmitOrderApp is started, so the
        // cache already holds G11 before the next screen is built.
        pay.findViewById(R.id.pay_action).performClick();
        assertEquals("G11", CacheHelper.getInstance(context).findInsuranceGoods().get(0).getGoodsId());
        final SubmitOrderApp submit = Robolectric.buildActivity(SubmitOrderApp.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        submit.findViewById(R.id.list_footer_submit_order).performClick();
        waitFor(() -> submit.isFinishing());

        ShopOrdersCommitResult.Res res = shadowOf(submit).getNextStartedActivity().getParcelableExtra("res");
        // 99 is the expected total for the single insurance good, and a successful submit clears
        // that good from the cache.
        assertEquals(99f, res.getTotalPrice(), 0.001);
        assertEquals(null, CacheHelper.getInstance(context).findInsuranceGoods());
    }

    @Test
    public void anotherTerminalPickedToPayFor() throws Exception {
        // Binds a second terminal on the server with code A1002, then refreshes the login data so
        // the cache holds both terminals before PayOtherApp lists them.
        TerminalAddRequest add = new TerminalAddRequest(context);
        add.setCode("A1002");
        assertEquals(0, add.syncExecute().getStatus());
        assertEquals(0, new LoginAndTerminalInquiryRequest(context).syncExecuteAndParse().getStatus());
        PayApp types = Robolectric.buildActivity(PayApp.class).setup().get();
        types.findViewById(R.id.item_other).performClick();
        PayOtherApp other = Robolectric.buildActivity(PayOtherApp.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        ListView terminals = (ListView) other.findViewById(R.id.pay_service_list);
        assertEquals(2, terminals.getAdapter().getCount());

        // Row order is not relied on: the row is found by the text 新终端, the alias the server gives
        // T1002.
        int i = ((TextView) terminals.getChildAt(0).findViewById(R.id.item_name)).getText().toString().equals("新终端") ? 0 : 1;
        // Picking a terminal finishes the screen at once and records it in the cache as the
        // switched terminal.
        terminals.performItemClick(terminals.getChildAt(i), i, 0);
        assertTrue(other.isFinishing());
        assertEquals("T1002", CacheHelper.getInstance(context).findGoodTerminalBySwitch().getTid());
    }

    @Test
    public void orderOpenedShowsItsDetail() throws Exception {
        String id = commitOrder().getId();
        OrderApp app = Robolectric.buildActivity(OrderApp.class).setup().get();
        final ListView orders = (ListView) app.findViewById(R.id.order_list);
        waitFor(() -> orders.getAdapter().getCount() == 2);
        // With the list narrowed to the one unpaid order, row 0 is the order just committed, and
        // clicking it starts OrderDetailApp for that order.
        app.findViewById(R.id.textViewWait).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        orders.performItemClick(orders.getChildAt(0), 0, 0);

        OrderDetailApp detail = Robolectric.buildActivity(OrderDetailApp.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(id, ((TextView) detail.findViewById(R.id.orederIdView)).getText().toString());
        // The single 一年服务 good at count 1 totals 120.00, shown in the screen's own format.
        assertEquals("合计：￥120.00", ((TextView) detail.findViewById(R.id.totalPriceTextView)).getText().toString());
        ListView items = (ListView) detail.findViewById(R.id.order_detail_list);
        // header, service heading, the good, footer
        assertEquals(4, items.getAdapter().getCount());
        // Child 2 is the good's own row, so its nameView carries the good's name.
        assertEquals("一年服务", ((TextView) items.getChildAt(2).findViewById(R.id.nameView)).getText().toString());
    }

    @Test
    public void goodsDeletedFromTheOrderLeaveTheCart() throws Exception {
        // Fills the cart directly in the Cache, without the picking screens. T1001 becomes the
        // switched terminal, and the first good of type 0 and of type 1 is stored as the service
        // and insurance good.
        Cache cache = CacheHelper.getInstance(context);
        cache.updateGoodTerminalSwitch("T1001");
        ShopGoodsRequest services = new ShopGoodsRequest(context);
        services.setType(0);
        cache.updateServiceGoods(services.syncExecute().getGoods().get(0));
        ShopGoodsRequest insurances = new ShopGoodsRequest(context);
        insurances.setType(1);
        cache.updateInsuranceGoods(insurances.syncExecute().getGoods().get(0));
        // Built with no extras, SubmitOrderApp takes its rows from the cache just filled.
        SubmitOrderApp submit = Robolectric.buildActivity(SubmitOrderApp.class).setup().get();
        ListView rows = (ListView) submit.findViewById(R.id.good_list);

        // service heading, 一年服务, insurance heading, 盗抢险
        swipeDelete(rows, 1);
        // Deleting a row removes that good from the cache at once, with nothing to wait for.
        assertNull(cache.findServiceGoods());
        // idle() lets the list redraw after the first delete, so its children match the remaining
        // rows before the second swipe picks one.
        shadowOf(Looper.getMainLooper()).idle();
        // 盗抢险, the last row before the footer
        swipeDelete(rows, rows.getChildCount() - 2);
        assertNull(cache.findInsuranceGoods());
    }

    @Test
    public void aFailedRefreshLetsGoOfThePull() throws Exception {
        ShopOrdersCommitResult.Res res = commitOrder();
        // The order is committed first so PayServiceOrderApp has one to show. Each screen is
        // paired by index with the id of its pull view in pulls.
        Activity[] screens = {
                Robolectric.buildActivity(PayApp.class).setup().get(),
                Robolectric.buildActivity(PayServiceApp.class).setup().get(),
                Robolectric.buildActivity(PayInsuranceApp.class).setup().get(),
                Robolectric.buildActivity(PayOtherApp.class).setup().get(),
                Robolectric.buildActivity(OrderApp.class).setup().get(),
                Robolectric.buildActivity(PayServiceOrderApp.class,
                        new Intent(context, PayServiceOrderApp.class).putExtra("res", res)).setup().get() };
        int[] pulls = { R.id.pay_pull, R.id.service_pull, R.id.service_pull, R.id.service_pull, R.id.service_pull,
                R.id.service_order_pull };
        final ListView orders = (ListView) screens[4].findViewById(R.id.order_list);
        // Waiting for the orders screen to load both orders makes sure that screen's first load
        // finished before the server is stopped.
        waitFor(() -> orders.getAdapter().getCount() == 2);
        // With the server stopped every refresh fails, so each pull must still end with its list
        // back at translation 0.
        standIn.api.stop();

        for (int i = 0; i < screens.length; i++) {
            final ViewGroup pull = (ViewGroup) screens[i].findViewById(pulls[i]);
            // The pull view's class name is the failure message, naming which screen did not enter
            // refreshing.
            assertTrue(pull.getClass().getSimpleName(), pullDown(pull));
            waitFor(() -> pull.getChildAt(0).getTranslationY() == 0);
        }
    }

    @Test
    public void aRefreshDropsThePickedGood() throws Exception {
        // Runs the same checks on the service and insurance goods screens, which use the same view
        // ids for list, pull and pick views.
        for (Class<? extends Activity> type : Arrays.asList(PayServiceApp.class, PayInsuranceApp.class)) {
            Activity pay = Robolectric.buildActivity(type).setup().get();
            final ListView goods = (ListView) pay.findViewById(R.id.pay_service_list);
            // More than one row means at least one good besides the footer has loaded.
            waitFor(() -> goods.getAdapter().getCount() > 1);
            View row = goods.getChildAt(0);
            goods.performItemClick(row, 0, 0);
            // A pick shows the row's pay_gou mark and hides transparentView, the cover over the
            // pay button.
            assertEquals(View.VISIBLE, row.findViewById(R.id.pay_gou).getVisibility());
            assertEquals(View.GONE, pay.findViewById(R.id.transparentView).getVisibility());

            final ViewGroup pull = (ViewGroup) pay.findViewById(R.id.service_pull);
            // The server still runs here, so the refresh succeeds; the wait covers the pull
            // settling, and idle() runs pending main-looper work before row 0 is read again.
            assertTrue(pullDown(pull));
            waitFor(() -> pull.getChildAt(0).getTranslationY() == 0);
            shadowOf(Looper.getMainLooper()).idle();

            // the new list may hold other goods at that row: nothing shows as picked and the pay
            // button stays covered until a good is picked again
            assertEquals(View.GONE, goods.getChildAt(0).findViewById(R.id.pay_gou).getVisibility());
            assertEquals(View.VISIBLE, pay.findViewById(R.id.transparentView).getVisibility());
        }
    }
}
