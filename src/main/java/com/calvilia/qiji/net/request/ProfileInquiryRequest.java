/*
 * Fetches the user's profile through profileInquiry, which takes no arguments; the
 * ProfileInquiryResult comes back unchanged, as no assist or parse step is overridden.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.ProfileInquiryResult;

public class ProfileInquiryRequest extends HttpRequest<ProfileInquiryResult> {

    public ProfileInquiryRequest(Context context) {
        super(context);
    }

    @Override
    protected ProfileInquiryResult onApi() throws Exception {
        return QijiApiManager.getApi(context).profileInquiry();
    }

}
