package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): the answer to a biking route
 * search, which the app never makes; it only names the type in its listener.
 */
public class BikingRouteResult extends SearchResult {
}
