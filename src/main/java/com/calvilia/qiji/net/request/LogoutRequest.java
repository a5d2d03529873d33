/*
 * Logs out by passing this object to the logout call; both exposed fields are fixed when the
 * object is built.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.utils.Tools;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogoutRequest extends HttpRequest<HttpResult> {

    /**
     * Read from Tools.getUUID once at construction and sent as devid; no setter changes it.
     */
    @Expose
    @SerializedName("devid")
    private String devid = Tools.getUUID();
    @Expose
    @SerializedName("from")
    private int from = 1;

    public LogoutRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).logout(this);
    }

}
