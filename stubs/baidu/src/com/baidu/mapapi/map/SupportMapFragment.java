// Stand-in for the Baidu map SDK's SupportMapFragment (outside code, not available here). A
// support-v4 Fragment, inflated from a <fragment> tag, whose view is a MapView; the map view and
// its BaiduMap exist as soon as onCreateView has run.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        return mapView;
    }

    /** The map view, null before onCreateView. */
    public MapView getMapView() {
        return mapView;
    }

    /** The map of the map view, null before onCreateView. */
    public BaiduMap getBaiduMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
