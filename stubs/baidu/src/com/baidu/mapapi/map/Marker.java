// Stand-in for the Baidu map SDK's Marker (outside code, not available here).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map: the overlay BaiduMap.addOverlay makes from MarkerOptions. */
public class Marker extends Overlay {

    private String title;
    private Bundle extraInfo;
    private LatLng position;
    private final BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        super(options);
        position = options.position;
        icon = options.icon;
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

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
