// Stand-in for the Baidu map SDK's BaiduMap (outside code, not available here). Nothing is
// rendered: the map keeps its overlays, its last status, its marker click listener and the shown
// info window, which the getters below give to a test. Overlays may be added and removed from any
// thread (the gather tab draws its markers on a worker thread).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus;
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindow infoWindow;

    BaiduMap() {
    }

    /** Puts the overlay made from the options on the map: a Marker for MarkerOptions. */
    public synchronized Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    synchronized void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    /** The overlays now on the map, in the order they were added (a copy). */
    public synchronized List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** The status last set, null before any. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    /** The info window last shown, null before any. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
