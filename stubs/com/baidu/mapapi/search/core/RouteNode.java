package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): a point of a planned route.
 */
public class RouteNode {

    private final LatLng location;

    public RouteNode(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
