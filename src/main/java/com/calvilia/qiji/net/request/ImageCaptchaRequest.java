/*
 * Fetches a captcha image; imageCaptcha takes no arguments and its Bitmap is returned directly as
 * the request's result.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;

public class ImageCaptchaRequest extends HttpRequest<Bitmap> {

    public ImageCaptchaRequest(Context context) {
        super(context);
    }
    
    @Override
    protected Bitmap onApi() throws Exception {
        return QijiApiManager.getApi(context).imageCaptcha();
    }

}
