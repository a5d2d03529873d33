/*
 * Preview starts only once both a camera, opened in onResume, and a surface, delivered to
 * surfaceCreated, exist. Either may arrive first, so both paths call startPreview. Each preview
 * frame goes to the QR reader, and the first decoded frame releases the camera and reports the
 * text, so success is reported at most once per onResume. The host must call onResume, onPause and
 * onDestroy from its own lifecycle, because the camera is held from onResume until onPause.
 */
package com.calvilia.qiji.view;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：相机预览，逐帧用 zxing 识别，识别到后回调 OnQr(1, 文本)；
 * 打不开相机时回调 OnQr(0, null)。
 */
public class QrCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRListener {
        /**
         * @param type 1 识别成功，0 相机不可用
         */
        void OnQr(int type, String text);
    }

    private final SurfaceView surfaceView;
    private final TextView textView;
    private final QRCodeReader reader = new QRCodeReader();

    private OnQRListener listener;
    private Camera camera;
    private SurfaceHolder holder;
    private Camera.Size previewSize;

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // A bottom padding of 80 pixels, not dp, lifts the hint above the bottom edge.
        textView.setPadding(0, 0, 0, 80);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnQRListener(OnQRListener listener) {
        this.listener = listener;
    }

    /**
     * 预览下方的提示文字
     */
    public void setText(int resId) {
        textView.setText(resId);
    }

    public void onResume() {
        // If the camera is already open, a second onResume does nothing.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera cannot be opened, for example when it is in use,
            // and returns null when there is no back camera; both cases end in the type-0
            // callback.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (listener != null) {
                listener.OnQr(0, null);
            }
            return;
        }
        // Rotates only the on-screen preview to portrait; the frames passed to onPreviewFrame keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Saved for onPreviewFrame, which needs the frame size to locate the luminance plane.
        previewSize = parameters.getPreviewSize();
        camera.setPreviewCallback(this);
        startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        onPause();
        listener = null;
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // surface 不可用，等它重建后再开始预览
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        // The camera stays open, so a new surface can resume the preview without reopening it.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 预览帧是 NV21，前 width*height 字节即亮度，直接交给 zxing。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
            return;
        } finally {
            // The reader is reset after every attempt, found or not, so state from one frame does
            // not carry into the next.
            reader.reset();
        }
        // Releasing the camera before the callback stops further frames, so each code is reported
        // only once.
        onPause();
        if (listener != null) {
            listener.OnQr(1, result.getText());
        }
    }
}
