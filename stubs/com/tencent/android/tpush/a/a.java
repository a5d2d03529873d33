// Plain stand-in for the Xinge push SDK (not served): its log.
package com.tencent.android.tpush.a;

import android.util.Log;

public class a {

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }
}
