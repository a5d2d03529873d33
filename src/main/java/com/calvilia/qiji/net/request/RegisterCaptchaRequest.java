/*
 * Requests a registration captcha for a mobile number. Unlike requests that pass themselves, onApi
 * hands the mobile string directly to registerCaptcha, so the field's Gson annotations play no
 * part in this call.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterCaptchaRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("mobile")
    private String mobile;

    public RegisterCaptchaRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).registerCaptcha(mobile);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}
