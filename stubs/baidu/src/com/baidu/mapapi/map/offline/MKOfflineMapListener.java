// Stand-in for the Baidu map SDK's MKOfflineMapListener (outside code, not available here).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    /** type is one of MKOfflineMap's TYPE_ constants; for TYPE_DOWNLOAD_UPDATE, state is the city id. */
    void onGetOfflineMapState(int type, int state);
}
