package com.baidu.mapapi.map;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): the description of an overlay,
 * which BaiduMap.addOverlay turns into one.
 */
public abstract class OverlayOptions {

    int zIndex;
    boolean visible = true;

    abstract Overlay newOverlay();
}
