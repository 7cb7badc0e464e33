// Stand-in for the Baidu map SDK's InfoWindow (outside code, not available here).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown over the map at a point, yOffset pixels off it; BaiduMap.showInfoWindow shows it. */
public class InfoWindow {

    private final View view;
    private final LatLng position;
    private final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }

    public View getView() {
        return view;
    }
}
