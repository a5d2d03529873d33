package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;

/**
 * Sends the image captcha with the mobile; when the server accepts it, it sends the SMS code to
 * that mobile. Both go in the query string.
 */
public class VerificationCaptchaRequest extends HttpRequest<HttpResult> {

    private String mobile;
    private String captcha;

    public VerificationCaptchaRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).verificationCaptcha(mobile, captcha);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

}
