/*
 * Starts tracing for the terminals collected through addTerminal by passing this object to
 * startTrace.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.HttpResult;
import com.calvilia.qiji.net.QijiApiManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public class StartTraceRequest extends HttpRequest<HttpResult> {

    /**
     * A HashSet, so a tid added twice is sent once, and the order of ids follows the set rather
     * than the order of addTerminal calls.
     */
    @Expose
    @SerializedName("tids")
    private Set<String> tids = new HashSet<String>();

    public StartTraceRequest(Context context) {
        super(context);
    }

    @Override
    protected HttpResult onApi() throws Exception {
        return QijiApiManager.getApi(context).startTrace(this);
    }

    public void addTerminal(String tid) {
        tids.add(tid);
    }

}
