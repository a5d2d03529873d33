/*
 * Asks the server for update information by calling checkUpdate with the fixed argument 1 and
 * returns its CheckUpdateResult unchanged.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.CheckUpdateResult;

public class CheckUpdateRequest extends HttpRequest<CheckUpdateResult> {
    public CheckUpdateRequest(Context context) {
        super(context);
    }
    
    @Override
    protected CheckUpdateResult onApi() throws Exception {
        return QijiApiManager.getApi(context).checkUpdate(1);
    }
}
