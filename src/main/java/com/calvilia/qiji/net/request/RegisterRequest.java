/*
 * Registration request that passes itself as the body of register, so its three exposed fields go
 * out under the keys mobile, password and captcha. The setters must be called before the request
 * runs, since onApi reads the fields directly; a field never set stays null.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Passed whole to register with the keys mobile, password and captcha (the SMS code).
 */
public class RegisterRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("captcha")
    private String captcha;

    public RegisterRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        // Uses the api that QijiApiManager provides for this request's context and returns the
        // server's status and message.
        return QijiApiManager.getApi(context).register(this);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

}
