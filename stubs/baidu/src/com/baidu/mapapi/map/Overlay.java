// Stand-in for the Baidu map SDK's Overlay (outside code, not available here).
package com.baidu.mapapi.map;

/** Something drawn on a BaiduMap, made by BaiduMap.addOverlay from its options. */
public class Overlay {

    /** The map it is on, null once removed. */
    BaiduMap map;

    private final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /** The options it was made from (TextOptions, PolygonOptions, PolylineOptions, MarkerOptions). */
    public OverlayOptions getOptions() {
        return options;
    }

    /** Takes it off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
