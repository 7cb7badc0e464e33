/*
 * Shows a set of resorts on one map, centred on the resort nearest to the group's average
 * position. The list comes from the intent. Entries with no coordinates are dropped, the rest are
 * averaged into a centre point, and they are sorted by their distance from it. Each entry then
 * gets a marker and a name label, and the camera is placed on the first entry after sorting.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelrenor.app.R;
import com.pelrenor.app.bestnew.models.CityResortItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapMultiOnlineActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RelativeLayout mMarkerInfoLy;
	private ImageView mExitMap ;
	private List<CityResortItem> attractionsList=new ArrayList<>();
	protected static final int SOMETHING_FINISH = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_multi_resort);
		
		// An empty list returns before the map view is looked up, so mMapView can stay null until
		// onDestroy.
		attractionsList = (List<CityResortItem>) getIntent().getSerializableExtra("attractions");
		if (attractionsList.size() == 0) {
			return;
		}
		double centx = 0;
		double centy = 0;
		int len = attractionsList.size();
		// The loop walks backwards so that remove(i) only shifts entries it has already visited.
		for (int i = len - 1; i >= 0; i--) {
			CityResortItem one = attractionsList.get(i);
			if (one == null || Double.isNaN(one.getLatitude())
					|| Double.isNaN(one.getLongitude())) {
				attractionsList.remove(i);
			} else {
				// centx adds up latitudes and centy adds up longitudes, so LatLng below receives
				// them in that order.
				centx += one.getLatitude();
				centy += one.getLongitude();
			}
		}		
		len = attractionsList.size();
		if (len == 0)
			return;
		
		// Plain average of the kept points: latitudes 30.0 and 30.2 give 30.1.
		centx /= len;
		centy /= len;
		
		LatLng pt0 = new LatLng(centx , centy);
		
		for (int i = 0; i < len; i++) {
			CityResortItem one = attractionsList.get(i);
			if (one == null || Double.isNaN(one.getLatitude())
					|| Double.isNaN(one.getLongitude())) {
				continue;
			} else {
				LatLng pt1 = new LatLng(one.getLatitude(),
						one.getLongitude());
				one.setDistance(DistanceUtil.getDistance(pt0,
						pt1));
			}
		}
		// Sorts in ascending order of distance from the average, so index 0 ends up as the resort
		// closest to it.
		Collections.sort(attractionsList, new Comparator<CityResortItem>() {
			public int compare(CityResortItem arg0, CityResortItem arg1) {
				return arg0.getDistance() < arg1.getDistance() ? -1
						: arg0.getDistance() > arg1.getDistance() ? 1 : 0;
			}
		});
		
		// The camera centre becomes the nearest real resort, not the computed average, so the map
		// always opens on a marker.
		centx = attractionsList.get(0).getLatitude();
		centy = attractionsList.get(0).getLongitude();
		
		mMapView = (MapView) findViewById(R.id.bmapViewMulti);
		mBaiduMap = mMapView.getMap();
		
		for (int i = 0; i < len; i++) {
			CityResortItem attraction = attractionsList.get(i);
			if (attraction == null || Double.isNaN(attraction.getLatitude())
					|| Double.isNaN(attraction.getLongitude()))
				continue;
			BitmapDescriptor bd = BitmapDescriptorFactory
					.fromResource(R.drawable.jing);

			LatLng latLng = new LatLng(attraction.getLatitude(),
					attraction.getLongitude());
			// Each marker is titled with the resort name and gets an empty bundle as its extra
			// info.
			OverlayOptions oo = new MarkerOptions().position(latLng)
					.icon(bd).zIndex(9).draggable(true);
			Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
			marker.setTitle(attraction.getName());
			Bundle bundle = new Bundle();
			marker.setExtraInfo(bundle);
			
			// Moves the label a little north and east of the marker, by 0.00005 in latitude and
			// 0.0001 in longitude, so the text does not cover the icon.
			LatLng llText = new LatLng(attraction.getLatitude() + 0.00005,
					attraction.getLongitude() + 0.0001);
			OverlayOptions textOption = new TextOptions().bgColor(0xFFFF00)
					.fontSize(20).fontColor(0xFFFF00FF)
					.text(attraction.getName()).position(llText);
			mBaiduMap.addOverlay(textOption);
		}
	
		// Applied after all overlays are added; zoom level 15 is fixed and does not depend on how
		// far apart the resorts are.
		LatLng cenpt = new LatLng(centx, centy);		
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(cenpt).zoom(15)
						.build());
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		mExitMap = (ImageView) findViewById(R.id.exit_map_multi);
		mExitMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The exit icon behaves the same as the system back button.
				onBackPressed();
			}
		});	
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SOMETHING_FINISH:

				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the map is looked up only when there is a resort to show
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
