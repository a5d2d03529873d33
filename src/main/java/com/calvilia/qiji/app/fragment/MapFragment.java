/*
 * Base for fragments that draw on the map view owned by MainApp; it clears that map on creation
 * and removes its click and status listeners on destroy.
 */
package com.calvilia.qiji.app.fragment;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;

public class MapFragment extends BaseFragment {

    protected BaiduMap baiduMap;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        baiduMap = mainApp.getMapView().getMap();
        // The map is shared with other fragments, so any overlays they left are removed.
        baiduMap.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(baiduMap != null) {
            baiduMap.setOnMapClickListener(null);
            baiduMap.setOnMarkerClickListener(null);
            baiduMap.setOnMapStatusChangeListener(null);
        }
    }
}
