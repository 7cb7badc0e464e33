// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (outside code, not available here).
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    /** An update that sets the map to the given status. */
    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
