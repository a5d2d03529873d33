/*
 * Requests shop type data and returns the ShopTypeResult from the call unchanged, with no assist
 * or parse override.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ShopTypeResult;

/**
 * No request fields. The API method called is shopType.
 */
public class ShopTypeRequest extends HttpRequest<ShopTypeResult> {

    public ShopTypeRequest(Context context) {
        super(context);
    }

    @Override
    protected ShopTypeResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopType();
    }
}
