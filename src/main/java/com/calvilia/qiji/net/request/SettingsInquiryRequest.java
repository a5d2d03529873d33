/*
 * Reads the settings of one terminal by passing the tid string straight to settingsInquiry.
 */
package com.calvilia.qiji.net.request;

import android.content.Context;

import com.calvilia.qiji.net.HttpRequest;
import com.calvilia.qiji.net.QijiApiManager;
import com.calvilia.qiji.net.result.SettingsInquiryResult;

public class SettingsInquiryRequest extends HttpRequest<SettingsInquiryResult> {

    /**
     * Not annotated for Gson; it reaches the server only as the call argument and is null if
     * setTid is never called.
     */
    private String tid;

    public SettingsInquiryRequest(Context context) {
        super(context);
    }

    @Override
    protected SettingsInquiryResult onApi() throws Exception {
        return QijiApiManager.getApi(context).settingsInquiry(tid);
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

}
