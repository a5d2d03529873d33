/*
 * Drives adding a terminal by scanning its code, end to end under Robolectric. After logging in,
 * it opens TerminalAddApp and follows its scan button into QrCodeApp. It feeds the camera preview
 * a frame that encodes the code A1002, hands the scanner's result back to the adding screen with
 * receiveResult, and submits. Success is checked on three things: the next screen started, the
 * server's terminal list, and the cached alias of the new terminal.
 */
package com.calvilia.qiji.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.TextView;

import com.calvilia.qiji.AppStatusManager;
import com.calvilia.qiji.R;
import com.calvilia.qiji.StandIn;
import com.calvilia.qiji.cache.CacheHelper;
import com.calvilia.qiji.net.request.LoginAndTerminalInquiryRequest;
import com.calvilia.qiji.zxing.QRCodeEncode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Adding a terminal by scanning its code, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeAppTest {

    /**
     * The StandIn rule wraps each test, and its server answers every request made here, including
     * the login in setUp.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The tests treat status 0 as success, so setUp fails at once if login does not return it.
        assertEquals(0, StandIn.login(context).getStatus());
        // Sets the app status singleton to 1 before any activity is built, so every screen in the
        // test is created in that state.
        AppStatusManager.getInstance().setAppStatus(1);
    }

    @Test
    public void scannedCodeIsAddedOnTheServer() throws Exception {
        TerminalAddApp add = Robolectric.buildActivity(TerminalAddApp.class,
                new Intent(context, TerminalAddApp.class).putExtra("login", true)).setup().get();
        add.findViewById(R.id.terminal_scan).performClick();
        // The scan click only records the started intent; QrCodeApp is built from that same intent
        // so receiveResult can later match the answer to it.
        Intent scan = shadowOf(add).getNextStartedActivity();
        QrCodeApp qr = Robolectric.buildActivity(QrCodeApp.class, scan).setup().get();

        // a camera frame whose luminance is the code of the seed's unbound terminal
        Camera camera = ReflectionHelpers.getField(qr.findViewById(R.id.qrcode), "camera");
        // The frame must have the preview size the view set on its camera, since the preview
        // callback reads the byte array as a frame of exactly that size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap bitmap = new QRCodeEncode.Builder().setOutputBitmapPadding(2)
                .setOutputBitmapWidth(size.width).setOutputBitmapHeight(size.height).build().encode("A1002");
        int[] pixels = new int[size.width * size.height];
        bitmap.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        // Sized for a YUV 4:2:0 frame: width*height luminance bytes, then width*height/2 chroma
        // bytes left at zero. For a 640x480 preview that is 307200 luminance bytes in a
        // 460800-byte frame, and the loop fills only the first part.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) Color.green(pixels[i]);
        }
        // Delivering the frame runs the scanner's decode, and a decode that succeeds finishes
        // QrCodeApp, which the next assertion checks.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(qr.isFinishing());

        // Passes QrCodeApp's result code and intent to the add screen as the answer to the scan
        // intent, and that answer fills the code field.
        shadowOf(add).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals("A1002", ((TextView) add.findViewById(R.id.terminal_code)).getText().toString());
        add.findViewById(R.id.terminal_submit).performClick();
        // Submitting is asynchronous, so the test polls until a started activity is recorded
        // before reading it.
        StandIn.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(HelpApp.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Re-fetching the login and terminal data refreshes the cache, so the lookup below sees
        // T1002, the terminal the server bound for code A1002.
        assertEquals(0, new LoginAndTerminalInquiryRequest(context).syncExecuteAndParse().getStatus());
        assertEquals("新终端", CacheHelper.getInstance(context).findTerminalByTid("T1002").getAlias());
    }
}
