/*
 * Drives three custom views without a window. QrCodeView decodes preview frames passed in through
 * the shadow camera. SlidingMenu reports when its secondary menu opens. PullDownRefreshView
 * refreshes after a long enough drag. Touch input comes from drag, which sends a down, two moves
 * and an up.
 */
package com.calvilia.qiji.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvilia.qiji.zxing.QRCodeEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void qrCodeEncodedByQRCodeEncodeIsReadBackFromAPreviewFrame() {
        final List<Object> got = new ArrayList<>();
        QrCodeView view = new QrCodeView(context, null);
        view.setOnQRListener(new QrCodeView.OnQRListener() {
            @Override
            public void OnQr(int type, String text) {
                got.add(type);
                got.add(text);
            }
        });
        // onResume opens the camera. The private camera field is then read by reflection so frames
        // can be fed to its preview callback.
        view.onResume();
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // a blank frame holds no code: nothing is reported
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(got.isEmpty());

        String text = "http://127.0.0.1:18080/pay?order=20160301-1";
        // The code bitmap matches the preview size, so each pixel lines up with exactly one
        // luminance byte.
        Bitmap bitmap = new QRCodeEncode.Builder().setOutputBitmapPadding(2)
                .setOutputBitmapWidth(size.width).setOutputBitmapHeight(size.height).build().encode(text);
        int[] pixels = new int[size.width * size.height];
        bitmap.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        // The code's pixels are black or white, so the green channel serves as luminance. The
        // chroma bytes keep 0xff.
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) Color.green(pixels[i]);
        }
        shadowOf(camera).invokePreviewCallback(frame);

        // Exactly one report is expected, of type 1 with the encoded text, and the camera is
        // released after it.
        assertArrayEquals(new Object[]{1, text}, got.toArray());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void openListenerIsCalledWhenTheSecondaryMenuOpens() {
        SlidingMenu menu = new SlidingMenu(context, null);
        menu.addView(new View(context));
        menu.addView(new View(context));
        menu.addView(new View(context));
        // onFinishInflate is called by hand after the three children are added, as inflation from
        // XML would call it.
        menu.onFinishInflate();
        final int[] opened = {0};
        menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                opened[0]++;
            }
        });

        menu.showMenu();
        // Showing the primary menu must not call the secondary listener.
        assertEquals(0, opened[0]);
        menu.showSecondaryMenu();
        menu.showSecondaryMenu();
        // The second showSecondaryMenu finds the menu already open and does not call the listener
        // again.
        assertEquals(1, opened[0]);
        assertTrue(menu.isSecondaryMenuShowing());
        assertFalse(menu.isMenuShowing());

        menu.showContent();
        menu.showSecondaryMenu();
        // After showContent closes the menu, opening it again calls the listener a second time.
        assertEquals(2, opened[0]);
    }

    @Test
    public void pullDownReachesTheListener() {
        PullDownRefreshView view = new PullDownRefreshView(context, null);
        View list = new View(context);
        // A clickable child consumes the down event, so the parent only gets the pull if it
        // intercepts the moves.
        list.setClickable(true);
        view.addView(list);
        // Measure and layout at 480 × 800 give the views sizes before any touch arrives.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        final int[] refreshed = {0};
        view.setOnPullDownRefreshListener(new PullDownRefreshView.OnPullDownRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                refreshed[0]++;
            }
        });

        // a short pull springs back without refreshing
        drag(view, 10, 60);
        assertEquals(0, refreshed[0]);
        // A pull from 10 to 400 covers 390 px and refreshes, while 10 to 60 covers 50 px and does
        // not, so the threshold lies between.
        drag(view, 10, 400);
        assertEquals(1, refreshed[0]);
        // no second refresh until finishRefresh
        drag(view, 10, 400);
        assertEquals(1, refreshed[0]);
        view.finishRefresh();
        // finishRefresh brings the child back to a translation of 0.
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Events are 10 ms apart. The first move goes 30 px past the start, the second jumps to
        // toY, and the up ends there.
        float[] ys = {fromY, fromY + 30, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
