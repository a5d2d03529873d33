// Plain stand-in for the Xinge push SDK (not served): the device token lives in the app's preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static boolean debug;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }

    /** The token registerPush made, or null before registration and after unregistration. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
