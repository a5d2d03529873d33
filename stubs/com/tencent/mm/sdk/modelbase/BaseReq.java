// Stands in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: a billing
// stand-in that pays nothing.
package com.tencent.mm.sdk.modelbase;

/**
 * A request handed to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /** Whether the request carries every field WeChat needs. */
    public abstract boolean checkArgs();
}
