package com.baidu.mapapi.map;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): something drawn on the map, made
 * by BaiduMap.addOverlay. Overlays with a higher zIndex are drawn over lower ones.
 */
public abstract class Overlay {

    BaiduMap map;
    int zIndex;
    boolean visible = true;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public int getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    void changed() {
        if (map != null) {
            map.changed();
        }
    }
}
