// Stand-in for the Baidu map SDK's MapStatusUpdate (outside code, not available here).
package com.baidu.mapapi.map;

/** A change of the map's status, handed to BaiduMap.setMapStatus. */
public class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
