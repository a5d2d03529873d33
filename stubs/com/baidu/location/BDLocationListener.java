package com.baidu.location;

/**
 * Plain stand-in for Baidu's location SDK (which can't be had here): receives position fixes.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
