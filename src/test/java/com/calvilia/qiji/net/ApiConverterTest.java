/*
 * Checks ApiConverter.fromBody for two target types. A String body is read line by line and each
 * line is ended again with the platform line separator, and a Bitmap body is decoded from image
 * bytes.
 */
package com.calvilia.qiji.net;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import retrofit.mime.TypedByteArray;

@RunWith(RobolectricTestRunner.class)
public class ApiConverterTest {

    private final ApiConverter converter = new ApiConverter(new Gson());

    @Test
    public void stringBodyGetsEveryLineWithASeparator() throws Exception {
        String sep = System.getProperty("line.separator");
        // The "\r\n" counts as a single line break, and the last line also gets a separator even
        // though the body does not end with a break.
        Object text = converter.fromBody(new TypedByteArray("text/plain", "骑迹\r\nok".getBytes()), String.class);
        assertEquals("骑迹" + sep + "ok" + sep, text);
    }

    @Test
    public void bitmapBodyIsDecoded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. Only the 120 × 40 size is
        // checked after decoding.
        Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Bitmap bitmap = (Bitmap) converter.fromBody(new TypedByteArray("image/png", png.toByteArray()), Bitmap.class);
        assertEquals(120, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }
}
