// Stand-in for the Baidu map SDK's MKOfflineMap (outside code, not available here). There is no
// map data to fetch, so it answers as if a city's pack downloaded at once: start(cityId) reports
// TYPE_DOWNLOAD_UPDATE for the city to the listener on the main thread, and from then on
// getUpdateInfo(cityId) gives a ratio of 100. The downloaded cities are kept per instance.
package com.baidu.mapapi.map.offline;

import java.util.HashSet;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

public class MKOfflineMap {

    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Integer> downloaded = new HashSet<Integer>();
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** Downloads the city's pack at once and reports the update on the main thread. */
    public boolean start(final int cityId) {
        downloaded.add(cityId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
            }
        });
        return true;
    }

    /** The city's pack state, null when it was never started. */
    public MKOLUpdateElement getUpdateInfo(int cityId) {
        if (!downloaded.contains(cityId)) {
            return null;
        }
        MKOLUpdateElement element = new MKOLUpdateElement();
        element.ratio = 100;
        return element;
    }
}
