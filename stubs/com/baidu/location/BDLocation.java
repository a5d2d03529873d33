package com.baidu.location;

import android.location.Location;

/**
 * Plain stand-in for Baidu's location SDK (which can't be had here): a position fix of the device,
 * taken from an Android Location. Its coordinates are GPS ones, the single coordinate system of
 * the stand-in map (see com.baidu.mapapi.utils.CoordinateConverter).
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        direction = location.getBearing();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy, in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading, in degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }
}
