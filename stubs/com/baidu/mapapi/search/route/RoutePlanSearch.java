package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): route search without a server or
 * road data. A driving search answers its listener, on the main thread after the call returns,
 * with one straight line from start to end.
 */
public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed) {
            throw new IllegalStateException("RoutePlanSearch is destroyed");
        }
        if (option.from == null || option.to == null) {
            throw new IllegalArgumentException("a driving search needs its start and end");
        }
        final DrivingRouteResult result = new DrivingRouteResult(
                new DrivingRouteLine(option.from.location, option.to.location));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
