package com.baidu.mapapi.map;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): how the my-location layer shows
 * the user (NORMAL: the map does not follow), whether with a direction, and with which icon (null:
 * a plain dot).
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection,
            BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
