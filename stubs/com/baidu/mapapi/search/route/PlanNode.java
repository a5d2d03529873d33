package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): the start or end of a route search.
 */
public class PlanNode {

    final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }
}
