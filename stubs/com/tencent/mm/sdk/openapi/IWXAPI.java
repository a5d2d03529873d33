// Stands in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: a billing
// stand-in that pays nothing.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** @return whether WeChat took the request; here never, and nothing is paid */
    boolean sendReq(BaseReq req);
}
