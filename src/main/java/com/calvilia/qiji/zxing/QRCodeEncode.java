/*
 * Turns a string into a QR code bitmap. Builder collects colours, quiet-zone margin and size,
 * build copies them into final fields, and encode asks zxing's QRCodeWriter for a matrix of
 * exactly width x height and paints each cell as one ARGB pixel. A built encoder holds no changing
 * state, so one instance can encode many strings.
 */
package com.calvilia.qiji.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把文本编码成二维码图片，用 Builder 设定颜色、边距和尺寸。
 */
public class QRCodeEncode {

    private final int backgroundColor;
    private final int codeColor;
    private final int padding;
    private final int width;
    private final int height;

    private QRCodeEncode(Builder builder) {
        backgroundColor = builder.backgroundColor;
        codeColor = builder.codeColor;
        padding = builder.padding;
        width = builder.width;
        height = builder.height;
    }

    /**
     * @return width x height 的图片；文本不能编码时为 null
     */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // The UTF-8 hint lets text outside Latin-1, such as Chinese, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 边距以二维码的模块为单位
        hints.put(EncodeHintType.MARGIN, padding);
        BitMatrix matrix;
        try {
            // QRCodeWriter scales by whole pixels and centres the code, so the leftover becomes
            // background: a 29-module code with margin 0 in 400 px gets 13 px modules (377 px) and
            // 11 px on the left.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            // 内容为空或过长
            return null;
        }

        // Row-major order, index y * width + x, is the layout createBitmap reads when its stride
        // equals width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? codeColor : backgroundColor;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {
        private int backgroundColor = Color.WHITE;
        private int codeColor = Color.BLACK;
        /**
         * Margin 0 drops the quiet zone, leaving only the leftover pixels from whole-pixel scaling
         * around the code.
         */
        private int padding = 0;
        private int width = 400;
        private int height = 400;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setCodeColor(int codeColor) {
            this.codeColor = codeColor;
            return this;
        }

        public Builder setOutputBitmapPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setOutputBitmapWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setOutputBitmapHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Each build copies the current values, so setter calls made afterwards don't change
         * encoders already built.
         */
        public QRCodeEncode build() {
            return new QRCodeEncode(this);
        }
    }
}
