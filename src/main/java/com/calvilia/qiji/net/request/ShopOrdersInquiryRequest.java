/*
 * Fetches the user's shop orders through shopOrdersInquiry, which takes no arguments, and returns
 * the ShopOrdersInquiryResult unchanged.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ShopOrdersInquiryResult;

public class ShopOrdersInquiryRequest extends HttpRequest<ShopOrdersInquiryResult> {

    public ShopOrdersInquiryRequest(Context context) {
        super(context);
    }
    
    @Override
    protected ShopOrdersInquiryResult onApi() throws Exception {
        return QijiApiManager.getApi(context).shopOrdersInquiry();
    }

}
