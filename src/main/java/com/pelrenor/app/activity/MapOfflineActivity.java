/*
 * Shows an offline map of one resort's attractions and plays a spot's sound when the user clicks
 * its marker or comes near it. onCreate draws a marker and label for each attraction passed in the
 * Intent, centers the map, and registers a listener on the shared location client. Each location
 * fix moves the user's own marker and may trigger initPop for the nearest sight. The player,
 * broadcastUrl and the popup views are shared between marker clicks, location fixes and the
 * popup's play button. getLutuMap reads this resort's map from the database and posts it to
 * mHandler, which draws background areas and path lines through drawLutuMap.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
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
import com.pelrenor.app.bestnew.models.MapItem;
import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.util.BDDistanceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapOfflineActivity extends Activity
{
	/**
	 * Replaced in onCreate by the "attractions" Intent extra; the location listener searches it on
	 * every fix.
	 */
	private List<Attractions> attractionsList = new ArrayList<Attractions>();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private RelativeLayout mMarkerInfoLy;
	private ImageView mExitMap;
	/**
	 * One player shared by marker clicks, location fixes and the popup's play button; each of them
	 * releases it before making a new one.
	 */
	private MediaPlayer mediaPlayer;
	// The sound last played for the spot the user is near; null once the user is near none.
	private String broadcastUrl;
	private TextView location;
	private Button playButton;
	private Marker myLocationMarker;
	
	public BDLocationListener locationListener = null;
	
	/**
	 * Overwritten for each attraction in onCreate, so afterwards it holds the last attraction's
	 * type.
	 */
	private int type = 1;
    private String resortid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_basic);

		// The icon switch and the location search treat type 1 as a sight with sound, 2 to 4 as
		// other map points.
		attractionsList = (List<Attractions>)getIntent().getSerializableExtra("attractions");
		resortid = (String)getIntent().getSerializableExtra("resortid");
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMarkerInfoLy = (RelativeLayout) findViewById(R.id.id_marker_info);
		mBaiduMap = mMapView.getMap();
		for(Attractions attraction : attractionsList)
		{
			type = attraction.getType();
			BitmapDescriptor bd = null;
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

			// Other types keep bd null, so the marker is added with no icon.
			default:
				break;
			}
			
			LatLng latLng = new LatLng(Double.parseDouble(attraction.getLatitude()), Double.parseDouble(attraction.getLongitude()));
			 
			OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).zIndex(9).draggable(true);  
		    Marker marker = (Marker) (mBaiduMap.addOverlay(oo)); 
		    marker.setTitle(attraction.getName());
		    
		    Bundle bundle = new Bundle();
		    bundle.putString("soundurl", attraction.getSoundurl());  
		    bundle.putInt("type", attraction.getType());
		    marker.setExtraInfo(bundle);
		    
		    // Places the name label slightly north-east of the marker so it does not sit on the
		    // icon.
		    LatLng llText = new LatLng(Double.parseDouble(attraction.getLatitude()) + 0.00005,Double.parseDouble(attraction.getLongitude()) + 0.0001);
		    OverlayOptions textOption = new TextOptions()
		    .bgColor(0xFFFF00)
		    .fontSize(20)
		    .fontColor(0xFFFF00FF)
		    .text(attraction.getName())
		    .position(llText);
		    mBaiduMap.addOverlay(textOption);
		}
		
		String centX = this.getIntent().getExtras().getString("centx");
		String centY = this.getIntent().getExtras().getString("centy");
		
		// LatLng takes latitude first, so "centx" is read as the latitude and "centy" as the
		// longitude.
		LatLng cenpt = new LatLng(Double.parseDouble(centX), Double.parseDouble(centY));
		 
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
		.target(cenpt)
		.zoom(15)
		.build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean flag = true;

				String name = marker.getTitle();
				// "我" is the title updateMyLocationMark gives the user's own marker, which opens
				// no popup.
				if ("我".equals(name)) {
					flag = false;
				}
				else {				
					String soundurl = marker.getExtraInfo().getString("soundurl");
					int type = marker.getExtraInfo().getInt("type");
					LatLng ll = marker.getPosition();
					flag = initPop(name, soundurl, ll, type, true);
				}
				return flag;
			}
		});
		
		mExitMap = (ImageView)findViewById(R.id.exit_map);
		mExitMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 模拟返回键
				onBackPressed();
			}
		});

		
		locationListener = new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();

				LatLng p1LL = new LatLng(latitude, longitude);
				Attractions min=null;
				int size = attractionsList.size();
				// Distances start at 100000, so a sight only becomes the nearest if it is closer
				// than that.
				double minDistance = 100000;
				for(Attractions one:attractionsList)
				{
					if (one.getType()==1)
					{
						LatLng p2LL = new LatLng(Double.valueOf(one.getLatitude()),Double.valueOf(one.getLongitude()));
						
						
						double distance2 = DistanceUtil.getDistance(p1LL, p2LL);
						// Only this distance decides the nearest sight; for example, with sights
						// at 80 and 30 units, min ends as the 30-unit one.
						double distance1 = BDDistanceUtil.GetShortDistance(longitude, latitude, 
								                 Double.valueOf(one.getLongitude()), Double.valueOf(one.getLatitude()));
				
						if (distance1 < minDistance)
						{
							minDistance = distance1;
							min=one;
						}
					}
				}
								
				updateMyLocationMark(p1LL);
				
				//在广播半径内则播放最近景点
				if (minDistance<GlobalData.BROADCAST_VOICE_TOLERANCE)
				{
					initPop(min.getName(),min.getSoundurl(),new LatLng(Double.valueOf(min.getLatitude()),Double.valueOf(min.getLongitude())),min.getType(), false);
				}
				else
				{
					broadcastUrl = null;
				}
			}
		};
		GlobalData.locationClient.registerLocationListener(locationListener);
		// New options, including a fix every 5000 ms, are set only when the shared client was
		// already running. The client is stopped first and started again below.
		if (GlobalData.locationClient.isStarted()) {
			GlobalData.locationClient.stop();
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setProdName("pelrenor_offline_nav_broadcast");
			option.setScanSpan(5000);
			GlobalData.locationClient.setLocOption(option);
		}
		GlobalData.locationClient.start();
		GlobalData.locationClient.requestLocation();
        
        getLutuMap();
	}
	
	// 从数据库中获取地图数据
    private void getLutuMap() {
    	
    	// With no resort id or no stored map, only the attractions are shown.
    	if (StringUtils.isEmpty(resortid)) {
    		return;
    	}
    	
    	DBHelper dbHelper = new DBHelper(this);
    	String data = dbHelper.getLutuMap(resortid);
    	
    	if (StringUtils.isEmpty(data)) {
    		return;
    	} else {
    		Log.e("mapData", data);
    	}
    	
    	try {
			JSONObject jsonObj = new JSONObject(data);
			/**
			 * 判断是否为正确的返回值
			 */
			int success = jsonObj.optInt("success");
			// Only a success value of 1 is accepted. The "map" field is itself a JSON string, so
			// it is parsed a second time, and only version 1 is drawn.
			if(success == 1)
			{			
				JSONObject retData = jsonObj.optJSONObject("data");
					
				if(retData != null)
				{
					String mapStr = retData.optString("map");
					JSONObject mapStrData = new JSONObject(mapStr);
					int version = mapStrData.optInt("version");
					
					if (1 == version) {
						JSONObject mapData = mapStrData.optJSONObject("data");
						if (mapData != null) {
							JSONArray mapPaths = mapData.optJSONArray("paths");
							ArrayList<MapItem> paths = new ArrayList<MapItem>();
							// A missing "paths" or "backgrounds" array draws as an empty one.
							for (int index = 0; mapPaths != null && index < mapPaths.length(); index++)
							{
								JSONObject attributes = mapPaths.getJSONObject(index);
								MapItem item = MapItem.initWithAttributes(attributes);
								// Each item's coordinates go through convertGDToBD before drawing;
								// drawLutuMap then uses them as given.
								item.convertGDToBD();
								paths.add(item);
							}
							
							JSONArray mapBackgrounds = mapData.optJSONArray("backgrounds");
							ArrayList<MapItem> backgrounds = new ArrayList<MapItem>();
							for (int index = 0; mapBackgrounds != null && index < mapBackgrounds.length(); index++)
							{
								JSONObject attributes = mapBackgrounds.getJSONObject(index);
								MapItem item = MapItem.initWithAttributes(attributes);
								item.convertGDToBD();
								backgrounds.add(item);
							}
							
							// The two lists are stored as plain Java objects in the JSONObject,
							// and handleMessage casts them back. The object is only a holder and
							// is never serialized.
							JSONObject lutuMap = new JSONObject();
							lutuMap.put("paths", paths);
							lutuMap.put("backgrounds", backgrounds);
							
							Message msg = new Message();
							msg.what = QUERY_LUTUMAP_FINISH;
							msg.obj = lutuMap;
							// getLutuMap runs on the main thread from onCreate, so drawing happens
							// on a later pass of the main message loop, after onCreate has
							// returned.
							mHandler.sendMessage(msg);
						}
					}
				}
			}
			else
			{
				return;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	protected static final int QUERY_LUTUMAP_FINISH = 12;
	/**
	 * Created with the activity, so it runs on the thread that built the activity, where map
	 * overlays are added.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			case QUERY_LUTUMAP_FINISH:
				JSONObject lutuMap = (JSONObject) msg.obj;
				
				ArrayList<MapItem> paths = (ArrayList<MapItem>) lutuMap.opt("paths");
				ArrayList<MapItem> backgrounds = (ArrayList<MapItem>) lutuMap.opt("backgrounds");
				
				drawLutuMap(paths, backgrounds);
				
				break;
				
			default:
				break;

			}

		}
	};
	
	/**
	 * Looks at no more than 30 running services and reports whether one has exactly this class
	 * name. An empty list gives false.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager)  
                mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList   
             = activityManager.getRunningServices(30);  
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (int i=0; i<serviceList.size(); i++) {    
            if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning; 
    }  
	
	 @SuppressWarnings("deprecation")
	 private synchronized boolean initPop(String name,final String soundurl,LatLng ll,final int type, boolean flag) {
		boolean popWnd = true;
		
		if (flag) {
			// 点击marker处理
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		
		// Each call inflates a new popup, and the location and playButton fields then point at
		// this newest one.
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_play, null);
		location = (TextView)layout.findViewById(R.id.name);
		location.setText(name);
		playButton = (Button)layout.findViewById(R.id.play);
		
		if (flag) {
			// 点击marker处理
			popWnd = true;
		}
		else {
			// 定位回调处理
			// A spot already played while the user stays near it is not played again after its
			// sound ended or was stopped.
			if (soundurl.equals(broadcastUrl)) {
				popWnd = false;
			}
			else if (mediaPlayer != null) {
				// While another sound is playing, the new sight is neither played nor shown. The
				// suffix is removed from its name in case it is already there.
				if (mediaPlayer.isPlaying()) {
					// 正在播放过程中，就不进行处理
					location.setText(SystemConst.REMOVE_PLAY_MP3_SUFFIX(String.valueOf(location.getText())));
					popWnd = false;
				}
				else {
					// The old player has finished or stopped, so it is released before a player
					// for this sight's url replaces it.
					location.setText(SystemConst.ADD_PLAY_MP3_SUFFIX(String.valueOf(location.getText())));
					mediaPlayer.release();
					Uri uri = Uri.parse(soundurl);
					mediaPlayer = MediaPlayer.create(this, uri);
					// MediaPlayer.create returns null when the sound cannot be opened. The button
					// still shows pause, and broadcastUrl is still set, so this url is not tried
					// again while the user stays near it.
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}
					playButton.setBackgroundResource(R.drawable.pause);
					broadcastUrl = soundurl;
				}
			}
			else {
				location.setText(SystemConst.ADD_PLAY_MP3_SUFFIX(String.valueOf(location.getText())));
				Uri uri = Uri.parse(soundurl);
				mediaPlayer = MediaPlayer.create(this, uri);
				if (mediaPlayer != null) {
					mediaPlayer.start();
				}
				playButton.setBackgroundResource(R.drawable.pause);
				broadcastUrl = soundurl;
			}
		}

		if (popWnd) {
			// Only sights (type 1) get a play button; other points show just their name.
			if (type == 1)
			{
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(mediaPlayer != null)
						{
							// Pressing while playing stops the sound. Pressing while stopped
							// releases the old player and creates a new one from this popup's url,
							// because a stopped MediaPlayer cannot be started again.
							if(mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
								playButton.setBackgroundResource(R.drawable.play);
							} else {
								mediaPlayer.release();
								Uri uri = Uri.parse(soundurl);
								mediaPlayer = MediaPlayer.create(MapOfflineActivity.this, uri);
								if (mediaPlayer != null) {
									mediaPlayer.start();
								}
								playButton.setBackgroundResource(R.drawable.pause);
							}
						} else {
							Uri uri = Uri.parse(soundurl);
							mediaPlayer = MediaPlayer.create(MapOfflineActivity.this, uri);
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}
							playButton.setBackgroundResource(R.drawable.pause);
						}
					}
				});
			}
			else
			{
				playButton.setVisibility(View.GONE);
			}
		    // The -47 shifts the popup upward so it is shown above the marker at ll.
		    mInfoWindow = new InfoWindow(layout, ll, -47);
		    mBaiduMap.showInfoWindow(mInfoWindow);
		}
		
		return true;
	}
	
	
	/**
	 * Creates the user's marker on the first fix and then only moves it. Its "我" title is what the
	 * marker click listener checks.
	 */
	private void updateMyLocationMark(LatLng latLng) {
		
		if (myLocationMarker == null) {
			  BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.my);
			  // If the drawable cannot be loaded, no marker is made, and creation is tried again
			  // on the next fix.
			  if (bd != null) {
				  OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).zIndex(9).draggable(true);  
				  myLocationMarker = (Marker) (mBaiduMap.addOverlay(oo)); 
				  myLocationMarker.setTitle("我");
			  }
		}
		
		if (myLocationMarker != null) {
			myLocationMarker.setPosition(latLng);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMapView.onDestroy();
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
		
		// Only this screen's listener is removed; the shared location client keeps running after
		// the activity is gone.
		GlobalData.locationClient.unRegisterLocationListener(locationListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MapView needs these lifecycle calls passed through to render and to free its resources.
		mMapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}

	
	// 绘制lutumap
	private void drawLutuMap(ArrayList<MapItem> paths, ArrayList<MapItem> backgrounds) {
		// Backgrounds are added as polygons before paths are added as lines, and each item uses
		// only its first point list.
		if (backgrounds != null && backgrounds.size() > 0) {
			
			for (int index = 0; index < backgrounds.size(); index++) {
				MapItem one = backgrounds.get(index);
				
				// Items with no points, or an empty first list, are skipped and do not stop the
				// loop.
				if (one == null || one.getPoints() == null || one.getPoints().size() <= 0) {
					continue;
				}
				
				ArrayList<Double> pts = one.getPoints().get(0);
				
				if (pts == null || pts.size() <= 0) {
					continue;
				}
				
				// Points are stored flat as longitude, latitude pairs. For example, [120.1, 30.2,
				// 120.2, 30.3] gives LatLng(30.2, 120.1) and LatLng(30.3, 120.2); an odd trailing
				// value is dropped.
				int latLngLen = pts.size() / 2;
				
				List<LatLng> bdPts = new ArrayList<LatLng>();
				

				for (int i = 0; i < latLngLen; i++) {
					
					LatLng pt = new LatLng(pts.get(i * 2 + 1), pts.get(i * 2));
					bdPts.add(pt);
				}

				int fillColor;
				// Type 3 backgrounds are filled in a blue-grey colour, and every other type in
				// green.
				if ( one.getType() == 3) {
					fillColor = 0xffBAD8E0;
				} else {
					fillColor = 0xffCEE2B5;
				}
				
				OverlayOptions polygonOption = new PolygonOptions()
				.points(bdPts)
				.stroke(new Stroke(0, 0xFFFFFF))
				.fillColor(fillColor);
				
				mBaiduMap.addOverlay(polygonOption);
			}
		}
		
		if (paths != null && paths.size() > 0) {

			for (int index = 0; index < paths.size(); index++) {
				MapItem one = paths.get(index);
				
				if (one == null || one.getPoints() == null || one.getPoints().size() <= 0) {
					continue;
				}
				
				ArrayList<Double> pts = one.getPoints().get(0);
				
				if (pts == null || pts.size() <= 0) {
					continue;
				}
				
				int latLngLen = pts.size() / 2;
				
				List<LatLng> bdPts = new ArrayList<LatLng>();

				for (int i = 0; i < latLngLen; i++) {
					
					LatLng pt = new LatLng(pts.get(i * 2 + 1), pts.get(i * 2));
					bdPts.add(pt);
				}

				// A line needs at least two points, so a path with only one point pair is skipped.
				if (bdPts.size() < 2) {
					continue;
				}
				
				int lineColor = Color.WHITE;
				int width = 4;
				
				OverlayOptions polylineOption = new PolylineOptions()
				.width(width)
				.color(lineColor)
				.points(bdPts);
				
				mBaiduMap.addOverlay(polylineOption);
			}
		}
	}
}
