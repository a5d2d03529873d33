package com.baidu.mapapi.search.core;

/**
 * Plain stand-in for Baidu's map SDK (which can't be had here): the base of search results, with
 * how the search went.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
