// Stands in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: a billing
// stand-in that pays nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the IWXAPI of the stand-in. There is no WeChat app here: sendReq keeps the request (in
 * SENT, for a run to look at) and answers false, so no payment is made or reported.
 */
public class WXAPIFactory {

    /** Every request handed to sendReq by a registered app, oldest first. */
    public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String appId) {
                registered = appId;
                return appId != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registered != null && req != null && req.checkArgs()) {
                    SENT.add(req);
                }
                return false;
            }
        };
    }
}
