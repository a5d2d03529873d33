// Plain stand-in for the Xinge push SDK (not served): registration makes a device token here and
// reports the results to the app's XGPushBaseReceiver as FEEDBACK broadcasts.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.service.c.a;

import java.util.UUID;

public class XGPushManager {

    static final a reports = new a();

    public static void registerPush(Context context) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString("token", token).commit();
        }
        reports.a(feedback(context, XGPushBaseReceiver.TYPE_REGISTER).putExtra("token", token));
        reports.a(context, 1);
    }

    public static void unregisterPush(Context context) {
        XGPushConfig.prefs(context).edit().remove("token").commit();
        // drops what is still queued, then reports the unregistration
        reports.a(context, 2);
        reports.a(feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER));
        reports.a(context, 1);
    }

    private static Intent feedback(Context context, int type) {
        return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra("type", type).putExtra("errorCode", XGPushBaseReceiver.SUCCESS);
    }
}
