/*
 * Sets the lock state of one terminal by handing this object to the lock call, so tid and locked
 * form the request and the reply is a plain HttpResult.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockRequest extends HttpRequest<HttpResult> {

    @Expose
    @SerializedName("tid")
    private String tid;
    /**
     * Sent as locked; the setter accepts any int without checking it.
     */
    @Expose
    @SerializedName("locked")
    private int lock;

    public LockRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).lock(this);
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

}
