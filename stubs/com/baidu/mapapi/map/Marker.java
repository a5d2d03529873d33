package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): an icon at a point of the map. The
 * anchor is the spot of the icon (shares of its width and height) that sits on the point.
 */
public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    Bundle extraInfo;
    float anchorX;
    float anchorY;
    float rotate;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
