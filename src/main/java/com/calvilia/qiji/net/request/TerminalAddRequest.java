/*
 * Adds a terminal by passing this object to terminalAdd, which sends the code from setCode as
 * activation_code; the code is null until setCode is called.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TerminalAddRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("activation_code")
    private String code;

    public TerminalAddRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).terminalAdd(this);
    }

    public void setCode(String code) {
        this.code = code;
    }

}
