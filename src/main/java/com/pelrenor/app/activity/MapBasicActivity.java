/*
 * Shows a Baidu map with one marker per attraction passed in the intent, centred on coordinates
 * also taken from the intent, and plays each spot's sound. Marker taps and location fixes both go
 * through initPop, which builds a popup with a play button and, for fixes, may start audio itself.
 * A fix from the shared GlobalData.locationClient finds the nearest type-1 attraction and triggers
 * playback once it lies within GlobalData.BROADCAST_VOICE_TOLERANCE. The tap path, the location
 * path and the play button all share mediaPlayer and broadcastUrl. The listener is registered in
 * onCreate, and onDestroy unregisters it and releases the player.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.pelrenor.app.R;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.util.BDDistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class MapBasicActivity extends Activity {

	/**
	 * Replaced in onCreate by the intent's list; the location listener scans this same list on
	 * every fix.
	 */
	private List<Attractions> attractionsList = new ArrayList<Attractions>();
	/**
	 * Left holding the type of the last attraction looped over in onCreate; the marker listener
	 * and initPop use their own local type instead.
	 */
	private int type = 1;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * At most one player exists at a time; each path releases the old one before creating a new
	 * one.
	 */
	private MediaPlayer mediaPlayer;
	// The sound last played for the spot the user is near; null once the user is near none.
	private String broadcastUrl;
	private ImageView mExitMap;
	private RelativeLayout mMarkerInfoLy;
	private Button playButton;
	/**
	 * Created on the first location fix and then only moved; its title "我" lets the marker
	 * listener ignore taps on it.
	 */
	private Marker myLocationMarker;
	private InfoWindow mInfoWindow;
	public BDLocationListener locationListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map_basic);
		
		mExitMap = (ImageView) findViewById(R.id.exit_map);

		// The intent must carry a serializable list under "attractions", because the loop below
		// iterates it directly.
		attractionsList = (List<Attractions>) getIntent().getSerializableExtra("attractions");

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMarkerInfoLy = (RelativeLayout) findViewById(R.id.id_marker_info);
		mBaiduMap = mMapView.getMap();
		for (Attractions attraction : attractionsList) {
			type = attraction.getType();
			BitmapDescriptor bd = null;
			// Types 1 to 4 each get their own icon; any other type leaves bd null.
			switch (type) {
			case 1:
				bd = BitmapDescriptorFactory.fromResource(R.drawable.jing);
				break;
			case 2:
				bd = BitmapDescriptorFactory.fromResource(R.drawable.door);
				break;
			case 3:
				bd = BitmapDescriptorFactory.fromResource(R.drawable.shop);
				break;
			case 4:
				bd = BitmapDescriptorFactory.fromResource(R.drawable.wc);
				break;
			default:
				break;
			}
			// Latitude and longitude are stored as strings, so a non-numeric value throws
			// NumberFormatException here.
			LatLng latLng = new LatLng(Double.parseDouble(attraction
					.getLatitude()), Double.parseDouble(attraction
					.getLongitude()));
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd)
					.zIndex(9).draggable(true);
			// The title and the extra bundle carry the name, sound URL and type, so the click
			// listener can rebuild the popup from the marker alone.
			Marker marker = (Marker) mBaiduMap.addOverlay(oo);
			marker.setTitle(attraction.getName());
			Bundle bundle = new Bundle();
			bundle.putString("soundurl", attraction.getSoundurl());
			bundle.putInt("type", attraction.getType());
			marker.setExtraInfo(bundle);
		}
		
		String centX = getIntent().getExtras().getString("centx");
		String centY = getIntent().getExtras().getString("centy");

		// LatLng takes latitude first, so "centx" is read as latitude and "centy" as longitude.
		LatLng cenpt = new LatLng(Double.parseDouble(centX),
				Double.parseDouble(centY));
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
				.targetScreen(new Point(200, 200)).zoom(17).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
    		// Taps on the user's own marker return false and show no popup; every other tap
    		// returns initPop's result, which is always true.
    		String name = marker.getTitle();
	    	boolean flag;
	    	if ("我".equals(name)) {
	    		flag = false;
			}else{
				String soundurl = marker.getExtraInfo().getString("soundurl");
				int type = marker.getExtraInfo().getInt("type");
				LatLng ll = marker.getPosition();
				
				flag = initPop(name, soundurl, ll, type, true);
			}
			return flag;
			}
		});
		
		mExitMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 模拟返回键
				onBackPressed();
			}
		});
		
	        // Each screen keeps its own listener, which its onDestroy unregisters.
	        locationListener = new BDLocationListener(){

				@Override
				public void onReceiveLocation(BDLocation location) {
		    		if (location != null) {
		        		double curx = location.getLongitude();
		        		double cury = location.getLatitude();
		        		LatLng p1LL = new LatLng(cury,curx);
		        		int listsize = attractionsList.size();
		        		// minatr1 is set only when some type-1 spot is nearer than this starting
		        		// value of 100000.
		        		double mindis1 = 100000;
		        		Attractions minatr1 = null;
		        		for (Attractions attr : attractionsList) {
							if (attr.getType()==1) {
				          		LatLng p2LL = new LatLng(Double.valueOf(attr.getLatitude()),Double.valueOf(attr.getLongitude()));
				        		double distance = DistanceUtil.getDistance(p1LL, p2LL);
				        		// The nearest spot is chosen by BDDistanceUtil, which takes
				        		// longitude before latitude, matching the curx, cury order.
				        		double distance1 = BDDistanceUtil.GetShortDistance(curx, cury, Double.valueOf(attr.getLongitude()), Double.valueOf(attr.getLatitude()));
				        		if(distance1<mindis1){
				        			mindis1 = distance1;
				        			minatr1 = attr;
				        		}
							}
						}
		        		// The user's marker moves on every fix, whether or not a spot is near.
		        		updateMyLocationMark(p1LL);
		        		
		        		// Example: near spot A, initPop plays A and sets broadcastUrl to A. Later
		        		// fixes near A are then skipped. Walking away resets broadcastUrl to null,
		        		// so A plays again when the user comes back.
		        		if(mindis1<GlobalData.BROADCAST_VOICE_TOLERANCE){
		        			//播放内容显示
		        			initPop(minatr1.getName(), minatr1.getSoundurl(), new LatLng(Double.valueOf(minatr1.getLatitude()),Double.valueOf(minatr1.getLongitude())), minatr1.getType(), false);
		        		}else{
		        			broadcastUrl = null;
		        		}
					}
				}};
				// Registered before start so the first fix requested below reaches this listener.
				GlobalData.locationClient.registerLocationListener(locationListener); 
				
				// Only a client that is already running is stopped and reconfigured (high
				// accuracy, GPS, bd09ll coordinates, a fix every 5000 ms). A client that is not
				// running starts with whatever options it already had.
				if(GlobalData.locationClient.isStarted()) {
					GlobalData.locationClient.stop();
					LocationClientOption option = new LocationClientOption();
					option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
					option.setOpenGps(true); // 打开gps
					option.setAddrType("all");
					option.setCoorType("bd09ll"); // 设置坐标类型
					option.setProdName("pelrenor_nav_broadcast");
					option.setScanSpan(5000); // 设置定时定位的时间间隔。单位ms
					GlobalData.locationClient.setLocOption(option);
				}
				GlobalData.locationClient.start();
				// Asks for an immediate fix rather than waiting for the first scan interval.
				GlobalData.locationClient.requestLocation();

	}
	
	//弹窗显示
	private synchronized boolean initPop(String name, String soundurl,
			LatLng ll, int type, boolean flag) {

		// flag true means the user tapped a marker, so any current player is released before the
		// popup is built. flag false means a location fix triggered the call: that path gives no
		// popup while audio is playing or once this spot has played, and otherwise starts soundurl
		// right away. Either way the method returns true.
		if(flag && mediaPlayer!=null){
			// A tap releases any playing sound, so tapping a marker silences the current spot
			// until play is pressed.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		// A fresh layout is inflated on every call, so playButton always points at the newest
		// popup's button, even when that popup is never shown.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_play, null);
		TextView location = (TextView) layout.findViewById(R.id.name);
		location.setText(name);
		playButton = (Button) layout.findViewById(R.id.play);
		
		boolean popWnd = true;
		if(flag){	//点击弹窗
			popWnd = true;
		}else{		//定位到坐标后弹窗
		
			// A spot already played while the user stays near it is not played again after its
			// sound ended or was stopped.
			if(soundurl.equals(broadcastUrl)){
				// The spot that is already broadcasting, or has just finished, gives neither a
				// popup nor a replay.
				popWnd = false;
			}else if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					// Sound from an earlier spot keeps playing, and the nearer spot waits until it
					// ends.
					popWnd = false;
				}else{
					// A player that has finished or been stopped is released and replaced by one
					// for the new spot.
					mediaPlayer.release();
					Uri uri = Uri.parse(soundurl);
					mediaPlayer = MediaPlayer.create(MapBasicActivity.this, uri);
					if(mediaPlayer!=null){
						mediaPlayer.start();
					}
					// Set to pause even when create returned null, so the icon can show pause with
					// nothing playing.
					playButton.setBackgroundResource(R.drawable.pause);
					broadcastUrl = soundurl;
				}
			}else{
				Uri uri = Uri.parse(soundurl);
				mediaPlayer = MediaPlayer.create(MapBasicActivity.this, uri);
				if(mediaPlayer!=null){
					mediaPlayer.start();
				}
				playButton.setBackgroundResource(R.drawable.pause);
				broadcastUrl = soundurl;
			}

		}

		if(popWnd){
			// Only type-1 spots have sound, so only their popup shows the play button.
			if (type == 1) {
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mediaPlayer!=null){
							// Pressing while playing stops the sound. The next press releases that
							// stopped player and creates a new one, rather than restarting it.
							if(mediaPlayer.isPlaying()){
								mediaPlayer.stop();
								playButton.setBackgroundResource(R.drawable.play);
							}else{
								mediaPlayer.release();
								Uri uri = Uri.parse(soundurl);
								mediaPlayer = MediaPlayer.create(MapBasicActivity.this, uri);
								if(mediaPlayer!=null){
									mediaPlayer.start();
								}
								playButton.setBackgroundResource(R.drawable.pause);
							}
						}else{
							Uri uri = Uri.parse(soundurl);
							mediaPlayer = MediaPlayer.create(MapBasicActivity.this, uri);
							if(mediaPlayer!=null){
								mediaPlayer.start();
							}
							playButton.setBackgroundResource(R.drawable.pause);
						}
						
					}
				});
			}else{
				playButton.setVisibility(View.GONE);
			}
			// mInfoWindow is overwritten each time, holding only the most recently shown popup.
			mInfoWindow = new InfoWindow(layout, ll, -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}

		// Returns true whether or not a popup was shown.
		return true;
	}
	
	//定位当前位置
		private void updateMyLocationMark(LatLng latLng) {
			// The icon is loaded only once; if it cannot be loaded, no marker is made and later
			// fixes try again.
			if (myLocationMarker == null) {
		    BitmapDescriptor bd = BitmapDescriptorFactory
			    .fromResource(R.drawable.my);
		    if (bd != null) {
		    	OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd)
			    .zIndex(9).draggable(true);
		    	myLocationMarker = (Marker) mBaiduMap.addOverlay(oo);
		    	myLocationMarker.setTitle("我");
		    }
			}
			if(myLocationMarker!=null)
				myLocationMarker.setPosition(latLng);
	}
	
	protected void onDestroy() {
    	super.onDestroy();
	    // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
	    mMapView.onDestroy();
		// Releases the player so audio does not keep playing after the screen closes.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// The location client is shared, so without unregistering it would keep calling this
		// destroyed screen's listener.
		GlobalData.locationClient.unRegisterLocationListener(locationListener);
    }

	protected void onResume() {
	    // Forwards onResume to the map view, which needs it to manage its own lifecycle.
	    super.onResume();
	    //在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
	    mMapView.onResume();
	}

	protected void onPause() {
	    // Forwards onPause to the map view so it stops drawing while the screen is hidden.
	    super.onPause();
	    //在activity执行onPause时执行mapView.onPause()，实现地图生命周期管理
	    mMapView.onPause();
	    
	}
}
