// Stand-in for the Baidu map SDK's OverlayOptions (outside code, not available here).
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay is given; each kind makes its own overlay. */
public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
