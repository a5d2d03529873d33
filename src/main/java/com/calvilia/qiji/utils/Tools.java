/*
 * Static helpers built on ActivityManager and the map types: a random id kept for the life of the
 * process, checks on the foreground process and on running services, and conversion of a location
 * to a LatLng.
 */
package com.calvilia.qiji.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.UUID;

public class Tools {

    /**
     * This install's device id, made once per process; login and logout send the same one.
     */
    private static String uuid;

    /**
     * Because the method is synchronized, two threads calling it for the first time at once still
     * get a single id; a new process makes a new one.
     */
    public static synchronized String getUUID() {
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * The package of the process in the foreground, or null when none of the visible processes is.
     */
    public static String getTopAppInfoPackageName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Takes the first package of the first foreground process found, and falls
                    // back to the process name when its package list is null or empty.
                    return process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                }
            }
        }
        return null;
    }

    public static boolean isServiceWork(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by full class name, so a running service of that class in any listed process
        // counts.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(service.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static LatLng bdLocationToGeoPoint(BDLocation location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
