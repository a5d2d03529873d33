package com.baidu.mapapi;

import android.content.Context;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here). The stand-in has no key to check
 * and no engine to load, so initialising it does nothing.
 */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
