package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): a change of the map status, made
 * by MapStatusUpdateFactory. A null target or a NaN zoom keeps the current one; bounds set both so
 * that the box fills the map view.
 */
public final class MapStatusUpdate {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null && bounds.northeast != null) {
            newTarget = bounds.getCenter();
            double dx = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
            double dy = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
            if (width > 0 && height > 0) {
                // The largest zoom at which the box still fits: the view is 2^zoom * 256 * d wide.
                newZoom = (float) (Math.log(Math.min(width / (256 * dx), height / (256 * dy))) / Math.log(2));
            }
        }
        return new MapStatus(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
    }
}
