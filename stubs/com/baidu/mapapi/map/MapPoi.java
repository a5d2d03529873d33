package com.baidu.mapapi.map;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): a point of interest on the map.
 * The stand-in's map has no map data, so none is ever clicked; the app only names the type in its
 * click listeners.
 */
public class MapPoi {
}
