/*
 * Shows a resort's attractions on a Baidu map, follows the user's position, plays the audio guide
 * of the nearest type-1 spot, and overlays a route map fetched from a server. onCreate adds a
 * marker and a name label for each attraction taken from the intent, centres the map and registers
 * a location listener on the shared GlobalData.locationClient. It then requests the route map.
 * Marker taps and location fixes both go through initPop, which builds the info window and manages
 * the one MediaPlayer. broadcastUrl records the spot last auto-played, so that spot is not
 * replayed while the user stays near it. The parsed route map reaches drawLutuMap as a message to
 * mHandler.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.util.common.StringUtils;
import com.pelrenor.app.R;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.bestnew.models.MapItem;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.util.BDDistanceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapOnlineActivity extends Activity {

	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Replaced in onCreate by the "attractions" intent extra, and scanned again by the location
	 * listener on every fix.
	 */
	private List<Attractions> attractionsList = new ArrayList<Attractions>();
	/**
	 * Overwritten with each attraction's type while markers are added, so after onCreate it holds
	 * the type of the last attraction.
	 */
	private int type = 1;
	/**
	 * Shared by auto-broadcast, the info window's play button and onDestroy; each path that
	 * creates a new player first releases any old one, and the field stays null when
	 * MediaPlayer.create fails.
	 */
	private MediaPlayer mediaPlayer;
	// The sound last played for the spot the user is near; null once the user is near none.
	private String broadcastUrl;
	private TextView location;
	private Button playButton;
	private InfoWindow mInfoWindow;
	private RelativeLayout mMarkerInfoLy;
	private String resortid = null;
	private Marker myLocationMarker;
	private ImageView mExitMap;
	public BDLocationListener locationListener = null;
	protected static final int QUERY_LUTUMAP_FINISH = 12;
	/**
	 * msg.obj is the JSONObject built by getLutuMap, whose "paths" and "backgrounds" entries hold
	 * ArrayList<MapItem> objects rather than JSON arrays, so they are read back with opt and a
	 * cast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case QUERY_LUTUMAP_FINISH:{	
					JSONObject lutuMap = (JSONObject) msg.obj;
					ArrayList<MapItem> paths = (ArrayList<MapItem>) lutuMap.opt("paths");
					ArrayList<MapItem> backgrounds = (ArrayList<MapItem>) lutuMap.opt("backgrounds");
					drawLutuMap(paths, backgrounds);
					break;
				}
				default:
					break;
			}
		};
	};	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_basic);
		// The intent must carry "attractions", "centx" and "centy"; coordinates are strings parsed
		// with Double.parseDouble, so a missing list or a non-numeric coordinate throws during
		// onCreate.
		attractionsList = (List<Attractions>) getIntent().getSerializableExtra("attractions");
		resortid = (String) getIntent().getSerializableExtra("resortid");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMarkerInfoLy = (RelativeLayout) findViewById(R.id.id_marker_info);
		mBaiduMap = mMapView.getMap();

		for (Attractions attraction : attractionsList) {
			type = attraction.getType();
			BitmapDescriptor bd = null;
			// Types 1 to 4 each pick an icon; any other type leaves bd null.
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
			}

			LatLng latLng = new LatLng(Double.parseDouble(attraction.getLatitude()), Double.parseDouble(attraction
					.getLongitude()));

			OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).zIndex(9).draggable(true);

			Marker marker = (Marker) (mBaiduMap.addOverlay(oo));

			// The title and the "soundurl" and "type" extras are read back by the marker click
			// listener and passed to initPop.
			marker.setTitle(attraction.getName());
			Bundle bundle = new Bundle();
			bundle.putString("soundurl", attraction.getSoundurl());
			bundle.putInt("type", attraction.getType());
			marker.setExtraInfo(bundle);
			// 在图上画文本景点名称
			LatLng llText = new LatLng(Double.parseDouble(attraction.getLatitude()) + 0.00005, Double.parseDouble(attraction.getLongitude())+ 0.0001);
			OverlayOptions textOption = new TextOptions().bgColor(0x00FFFF00).fontSize(20).fontColor(0xFFFF00FF).text(attraction.getName()).position(llText);
			mBaiduMap.addOverlay(textOption);
		}		
		// 以传入的中心点设置地图状态
		String centX = getIntent().getExtras().getString("centx");
		String centY = getIntent().getExtras().getString("centy");
		// centx is used as the latitude and centy as the longitude.
		LatLng cenpt = new LatLng(Double.parseDouble(centX),Double.parseDouble(centY));

		// targetScreen puts the centre point at screen pixel (200, 200) instead of the view's
		// middle, at zoom 17.
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(cenpt)
		.targetScreen(new Point(200, 200))
		.zoom(17)
		.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// The user's own marker is titled "我"; it opens no window and returns false. Every
			// other marker goes through initPop with playbySelf true, which always returns true.
			public boolean onMarkerClick(final Marker marker) {
				Boolean wndMode = true;
				String name = marker.getTitle();
				if ("我".equals(name))
				{
					wndMode=false;
				}
				else
				{
					final String soundurl = marker.getExtraInfo().getString("soundurl");
					final int type = marker.getExtraInfo().getInt("type");
					LatLng ll = marker.getPosition();
					wndMode = initPop(name, soundurl, ll,type,true);
				}
				return wndMode;
			}
		});

		/*
		 * 设置退出地图
		 */
		mExitMap = (ImageView) findViewById(R.id.exit_map);
		mExitMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exits as the Back key does, so the normal back handling runs.
				onBackPressed();
			}
		});
		
		// For each fix, finds the nearest type-1 attraction, moves the user marker, and
		// auto-broadcasts that spot when it lies within GlobalData.BROADCAST_VOICE_TOLERANCE.
		locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
		      if (location != null) {
		    	  double longitude = location.getLongitude();
	        	  double latitude = location.getLatitude();
	        	  LatLng p1LL = new LatLng(latitude, longitude);
	        	  int length = attractionsList.size();
	        	  
	        	  Attractions min = null;
	        	  // min is set only for a spot closer than this starting value.
	        	  double minDistance = 100000;
	        	  for (Attractions one : attractionsList)
	        	  {
	        		  if (one.getType() == 1)
	        		  {
	        			  LatLng p2LL = new LatLng(Double.valueOf(one.getLatitude()),Double.valueOf(one.getLongitude()));
			        	  double distance0 = DistanceUtil.getDistance(p1LL, p2LL);
			        	  // GetShortDistance takes longitude before latitude, the opposite order
			        	  // to LatLng.
			        	  double distance1 = BDDistanceUtil.GetShortDistance(longitude ,latitude,Double.valueOf(one.getLongitude()), Double.valueOf(one.getLatitude()));
			        	  if (distance1 < minDistance)
			        	  {
			        		  minDistance = distance1;
			        		  min = one;
			        	  }
	        		  }
	        	  }
	        	  
	        	  updateMyLocationMark(p1LL);
	        	  // Moving out of range clears broadcastUrl, so coming back to the same spot later
	        	  // plays it again.
	        	  if (minDistance < GlobalData.BROADCAST_VOICE_TOLERANCE)
	        	  {
	        		  initPop(min.getName(), min.getSoundurl(), new LatLng(Double.valueOf(min.getLatitude()),Double.valueOf(min.getLongitude())),min.getType(),false);
	        	  }
	        	  else
	        	  {
	        		  broadcastUrl = null;
	        	  }
		      }
			}
		};
		// If the shared client is already running, it is stopped and reconfigured for
		// high-accuracy GPS, bd09ll coordinates and a fix every 5000 ms. In every case it is then
		// started and asked for an immediate fix.
		GlobalData.locationClient.registerLocationListener(locationListener);
	    if (GlobalData.locationClient.isStarted())
        {
        	GlobalData.locationClient.stop();
    		LocationClientOption option = new LocationClientOption();

    		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
    		option.setOpenGps(true);//使用gps
    		option.setAddrType("all");//返回地址信息
    		option.setCoorType("bd09ll");//返回百度经纬度坐标
    		option.setProdName("pelrenor_nav_broadcast");
    		
    		option.setScanSpan(5000);//连续定位间隔5000ms
  		
    		GlobalData.locationClient.setLocOption(option);
        }
		GlobalData.locationClient.start();
		GlobalData.locationClient.requestLocation();
		getLutuMap();
	}

	/**
	 * A tap (playbySelf true) releases any current player, which stops auto-broadcast, and plays
	 * nothing until the button is pressed. A location fix (playbySelf false) may start the spot's
	 * sound itself and may skip showing the window. The method is synchronized on the activity,
	 * and both callers reach it. It always returns true.
	 */
	private synchronized boolean initPop(String name, final String soundurl,LatLng ll , int type, boolean playbySelf) {
		Boolean popWnd = true;
		if (playbySelf)
		{
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}			
		}
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_play, null);

		location = (TextView) layout.findViewById(R.id.name);
		location.setText(name);
		playButton = (Button) layout.findViewById(R.id.play);
		
		if (!playbySelf)
		{
			// A spot already played while the user stays near it is not played again after its
			// sound ended or was stopped.
			if (soundurl.equals(broadcastUrl))
			{
				popWnd = false;
			}
			else if(mediaPlayer != null){
  				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					popWnd = false;
					location.setText(SystemConst.REMOVE_PLAY_MP3_SUFFIX(String
							.valueOf(location.getText())));
				}
				else
				{
					location.setText(SystemConst.ADD_PLAY_MP3_SUFFIX(String
							.valueOf(location.getText())));
					mediaPlayer.release();
					final Uri uri = Uri.parse(soundurl);
					mediaPlayer = MediaPlayer.create(MapOnlineActivity.this, uri);
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}
					// The button shows pause because the sound has just started.
					playButton.setBackgroundResource(R.drawable.pause);	
					broadcastUrl = soundurl;
				}
			}
			else
			{
				location.setText(SystemConst.ADD_PLAY_MP3_SUFFIX(String
						.valueOf(location.getText())));
				final Uri uri = Uri.parse(soundurl);
				mediaPlayer = MediaPlayer.create(MapOnlineActivity.this, uri);
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
				playButton.setBackgroundResource(R.drawable.pause);
				broadcastUrl = soundurl;
			}			
		}
		
		if (popWnd == true)
		{
			// Only type-1 spots get a play button, and it toggles. A playing sound is stopped;
			// otherwise the player is rebuilt from soundurl and started.
			if(type == 1){
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(mediaPlayer != null){
							if(mediaPlayer.isPlaying()){
								mediaPlayer.stop();
								playButton.setBackgroundResource(R.drawable.play);
							}else{
								// After stop() a MediaPlayer cannot start again without being
								// prepared, so resuming releases it and creates a new one.
								mediaPlayer.release();
								final Uri uri = Uri.parse(soundurl);
								mediaPlayer = MediaPlayer.create(MapOnlineActivity.this, uri);
								if (mediaPlayer != null) {
									mediaPlayer.start();
								}
								playButton.setBackgroundResource(R.drawable.pause);	
							}
						}else{
							final Uri uri = Uri.parse(soundurl);
							mediaPlayer = MediaPlayer.create(MapOnlineActivity.this, uri);
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}
							playButton.setBackgroundResource(R.drawable.pause);
						}	
					}
				});
			}else{
				playButton.setVisibility(View.GONE);
			}

			// The y offset of -47 lifts the window above the spot's point.
			mInfoWindow = new InfoWindow(layout, ll,  -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
		return true;		
	}
	
	/**
	 * Creates the user marker on the first fix and moves it on later ones; its title "我" is what
	 * the click listener uses to recognise it.
	 */
	private void updateMyLocationMark (LatLng latLng)
    {
		if (myLocationMarker == null)
		{		
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.my);
	
			if(bd!=null) {
				OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).zIndex(9).draggable(true);	
	
				myLocationMarker = (Marker) (mBaiduMap.addOverlay(oo));
	
				myLocationMarker.setTitle("我");
			}
		}
		if (myLocationMarker != null)
		{
			myLocationMarker.setPosition(latLng);
		}
    }
	
	/**
	 * Adds background polygons first and path polylines after them. Each item uses only its first
	 * point list, stored as alternating longitude, latitude values. For example [lng0, lat0, lng1,
	 * lat1] yields two points, and an odd trailing value is dropped by the integer division.
	 */
	private void drawLutuMap(ArrayList<MapItem> paths,ArrayList<MapItem> backgrounds)
	{
		int pointsLen = 0;
		LatLng pt;
		
		if((backgrounds!=null)&&(backgrounds.size()>0)) {
			for(int m=0;m<backgrounds.size();m++){
				MapItem one = backgrounds.get(m);
				if((one!=null)&&(one.getPoints()!=null)&&(one.getPoints().size()>0)) {
					ArrayList<Double> pts = one.getPoints().get(0);
					
					if((pts != null)&&(pts.size()>0)) {
						pointsLen = pts.size()/2;
						List<LatLng> pointsBD = new ArrayList<LatLng>();
						// 点序列按 经度,纬度 交替存放
						for(int i = 0;i < pointsLen; i++) {
							pt = new LatLng(pts.get(i*2+1), pts.get(i*2));
							pointsBD.add(pt);
						}
	
						int fillColor;
						// Type-3 backgrounds get a different fill from all others, and the
						// zero-width stroke draws no outline.
						if (one.getType() == 3) {
							fillColor = 0xFFBAD8E0;
						}else {
							fillColor = 0xFFCEE2B5;
						}							
						OverlayOptions polygonOption = new PolygonOptions()
						.points(pointsBD)
						.stroke(new Stroke(0,0xFFFFFF))
						.fillColor(fillColor);
						mBaiduMap.addOverlay(polygonOption);
					}
				}
			}
		}		
		
		if((paths!=null)&&(paths.size()>0)) {
			for(int m=0;m<paths.size();m++){
				MapItem one = paths.get(m);
				if((one!=null)&&(one.getPoints()!=null)&&(one.getPoints().size()>0)) {
					ArrayList<Double> pts = one.getPoints().get(0);
					
					if((pts != null)&&(pts.size()>0)) {
						pointsLen = pts.size()/2;
						List<LatLng> pointsBD = new ArrayList<LatLng>();
						for(int i = 0;i < pointsLen; i++) {
							pt = new LatLng(pts.get(i*2+1), pts.get(i*2));
							pointsBD.add(pt);
						}
	
						// A path with fewer than two points is not drawn.
						if (pointsBD.size() >= 2) {
							int color = 0xFFFFFFFF;
									
							OverlayOptions polylineOption = new PolylineOptions()
							.width(4)
							.color(color)
							.points(pointsBD);
							// 在地图上绘制路线
							mBaiduMap.addOverlay(polylineOption);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns at once when there is no resort id. Otherwise the reply is used only when "success"
	 * is 1, "data.map" holds a JSON string, and that string's "version" is 1. Each path and
	 * background item is built by MapItem.initWithAttributes and passed through convertGDToBD
	 * before drawing.
	 */
	private void getLutuMap() {
		if(StringUtils.isEmpty(resortid)) {
			return;
		}
		
		RequestParams param = new RequestParams();
		param.put("resortid", resortid);
		RequstClient.get("http://203.0.113.10:8080/pelrenor/resort/lt_getMapFromApp", param, new LoadResponseLoginouthandler(
				MapOnlineActivity.this, new LoadDatahandler(
						MapOnlineActivity.this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("mapData", data);
						try {
							JSONObject jsonObj = new JSONObject(data);
							int success = jsonObj
									.optInt("success");
							if (success == 1) {
								JSONObject retData = jsonObj.optJSONObject("data");
								if(retData != null) {
									String mapStr = retData.optString("map");
									// "map" holds a whole JSON document as a string, so it is
									// parsed a second time here.
									JSONObject mapStrData = new JSONObject(mapStr);
									
									int version = mapStrData.optInt("version");
									if(1 == version) {
										JSONObject mapData = mapStrData.optJSONObject("data");
										if(mapData != null) {
											JSONArray mapPaths = mapData.optJSONArray("paths");
											ArrayList<MapItem> paths = new ArrayList<MapItem>();
											// A missing "paths" or "backgrounds" array draws
											// as an empty one.
											for (int m = 0; mapPaths != null && m < mapPaths.length(); m++) {
												JSONObject attributes = mapPaths.getJSONObject(m);
												MapItem item = MapItem.initWithAttributes(attributes);
												item.convertGDToBD();
												paths.add(item);
											}
											
											JSONArray mapBackgrounds = mapData.optJSONArray("backgrounds");
											ArrayList<MapItem> backgrounds = new ArrayList<MapItem>();
											for (int m = 0; mapBackgrounds != null && m < mapBackgrounds.length(); m++) {
												JSONObject attributes = mapBackgrounds.getJSONObject(m);
												MapItem item = MapItem.initWithAttributes(attributes);
												item.convertGDToBD();
												backgrounds.add(item);
											}
											
											// put stores the lists as plain objects, which the
											// handler casts back.
											JSONObject lutuMap = new JSONObject();
											lutuMap.put("paths", paths);
											lutuMap.put("backgrounds", backgrounds);
											
											android.os.Message msg = new android.os.Message();
											msg.what = QUERY_LUTUMAP_FINISH;
											msg.obj = lutuMap;
											// Drawing happens in mHandler's handleMessage, not in
											// this callback.
											mHandler.sendMessage(msg);
											
										}
									}									
								}
							}
						} catch (JSONException e) {
							// Any JSONException stops parsing before the message is sent, so
							// nothing from this reply is drawn.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);

						// A failed request shows the error text in a short toast, and no route map
						// is drawn.
						Toast.makeText(MapOnlineActivity.this,
								"error=" + error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}	
	
	@Override
	protected void onDestroy() {
		// Releases the map view and the player and removes this listener from the shared client;
		// the client itself keeps running.
		super.onDestroy();
		// 在Activity执行onDestroy时，销毁地图
		mMapView.onDestroy();
		if( mediaPlayer != null){
			mediaPlayer.release();
		}
		GlobalData.locationClient.unRegisterLocationListener(locationListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在Activity执行onResume时，执行mMapView.onResume()，重新绘制加载地图
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在Activity执行onPause时，执行mMapView. onPause ()，暂停地图的绘制
		mMapView.onPause();
	}
}
