/*
 * Shows a map with two labelled points taken from the launching intent, joined by a line. onCreate
 * builds the MapView in code and reads two coordinates and two names from the extras. It then adds
 * overlays: a marker and a text label for each point through addPoint, then a two-point polyline,
 * and finally centres the map on the start. The lifecycle overrides pass resume, pause and destroy
 * on to the MapView.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelrenor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页面：显示导航引擎交来的起点和终点（名称、经纬度）及其间的路线
 */
public class BNavigatorActivity extends Activity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new MapView(this);
		setContentView(mMapView);

		// The launching intent must carry extras. A missing coordinate key reads as 0.0, the
		// Bundle default, so that point lands at latitude 0, longitude 0.
		Bundle extras = getIntent().getExtras();
		LatLng start = new LatLng(extras.getDouble("start_latitude"),
				extras.getDouble("start_longitude"));
		LatLng end = new LatLng(extras.getDouble("end_latitude"),
				extras.getDouble("end_longitude"));

		BaiduMap baiduMap = mMapView.getMap();
		addPoint(baiduMap, start, extras.getString("start_name"), R.drawable.my);
		addPoint(baiduMap, end, extras.getString("end_name"), R.drawable.jing);

		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);
		// A straight segment between the two points only, not a route computed along roads.
		baiduMap.addOverlay(new PolylineOptions().width(4).color(0xFF1976D2)
				.points(points));

		// Zoom 15 centred on the start point, so the end point may lie off screen when the two are
		// far apart.
		MapStatus status = new MapStatus.Builder().target(start).zoom(15).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
	}

	private void addPoint(BaiduMap baiduMap, LatLng point, String name, int icon) {
		baiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(icon)));
		// The label is given the same coordinate as the marker, so each name is drawn at its icon.
		baiduMap.addOverlay(new TextOptions().fontSize(20).fontColor(0xFFFF00FF)
				.text(name).position(point));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

}
