/*
 * Calls the flushpush API with no arguments and returns its PushResult unchanged, with no extra
 * parsing.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.PushResult;

public class PushRequest extends HttpRequest<PushResult> {
    public PushRequest(Context context) {
        super(context);
    }

    @Override
    protected PushResult onApi() throws Exception {
        return QijiApiManager.getApi(context).flushpush();
    }

}
