/*
 * Shows the device's own position and the positions of nearby users or friends as markers on a
 * Baidu map, and opens a user's details when their marker is tapped. The location listener built
 * in initData gets GCJ-02 fixes, converts them to Baidu coordinates with bd_encrypt, centres the
 * map on the first fix, and redraws the own marker on every fix. On every fifth fix it calls
 * getUserPosData, which sends the position and the search settings to the server and refills
 * partnerPosList from the reply. The reply then goes through mHandler to a background
 * DrawUserPositionRunnable, which replaces all partner markers. The listener uses mBaiduMap and
 * the widgets that initView sets.
 */
package com.pelrenor.app.bestnew.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseFragment;
import com.pelrenor.app.bestnew.models.PartnerPosItem;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.util.ImageUtils;
import com.pelrenor.app.util.MapCoordinateUtil;
import com.pelrenor.app.util.Utils;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button fields are found in initView; the listener and the handler read them, so they must be set
 * before a location fix or a server reply arrives.
 */
public class GatherPageFragment extends BaseFragment {
	private Button btn_friend_only = null;
	
	private Button btn_friend_nearby = null;
	/*是否过滤掉其他未添加为好友的用户*/
	private CheckBox checkbox_block_others = null;
	
	private CheckBox checkbox_show_myself = null;

	private Button btn_gather = null;
	
	/*集合标志：1 已开启集合，2 未开启*/
	int searchConfig_flag;
	/*搜索权限：整数 0:附近用户 1:好友*/
	int searchConfig_friend;
	
	/*用来让定位信息经过5次之后，才查询附近的用户位置信息*/
	int requestCount;
	
    protected static final int GUIUPDATEIDENTIFIER = 257;
    protected static final int QUERY_GET_USER_POS_FINISH = 12;
    protected static final int TIMER_TICK = 13;
    protected static final int JUMP_TO_USER_INFO = 14;
    
    private double latitude;
    private double longitude;
    
	private Activity mActivity;
	
	private Context mContext;
	
	private BaiduMap mBaiduMap = null;
	
	public Timer timer = null;
	
	/**
	 * Replaced by each successful reply and copied by each DrawUserPositionRunnable when it is
	 * created.
	 */
	ArrayList<PartnerPosItem> partnerPosList = new ArrayList<PartnerPosItem>();
	/**
	 * Partner markers currently on the map, and the lock shared by clearAnnotation and the draw
	 * thread. The own marker is kept apart in myLocationMarker, so clearing partners leaves it in
	 * place.
	 */
	ArrayList<Marker> annotations = new ArrayList<Marker>();
	private Marker myLocationMarker;
    /**
     * Cleared after the first fix, so later fixes move the marker but leave the map where the user
     * panned it.
     */
    private boolean setMapCenterFirstTime = true;
    
    /**
	 * 定位SDK监听函数
	 */
    public static BDLocationListener locationListener = null;
    
    /*每收到5次定位查询一次附近用户*/
    static final int GET_USER_POS_FREQUENCY = 5;
    
    /**
     * Built on the thread that creates the fragment, so the server reply, timer ticks and marker
     * taps all reach the map and the UI through that thread's looper.
     */
    private Handler mHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    case QUERY_GET_USER_POS_FINISH:
			    {
			    	// While others are blocked, a reply only updates partnerPosList; unchecking
			    	// the box later draws that list.
			    	if (!checkbox_block_others.isChecked()) {
			    		drawUserPosition();
			    	}
			    	
			    	break;
			    }
			    case TIMER_TICK:
			    {
			    	getUserPosData();
			    	
			    	break;
			    }
			    case JUMP_TO_USER_INFO:
			    {
			    	// Built by the marker click listener from the marker's extra-info Bundle.
			    	JSONObject jobUserInfo = (JSONObject) msg.obj;
			    	String userId = jobUserInfo.optString("userId");
			    	String userName = jobUserInfo.optString("userName");
			    	String userPhoto = jobUserInfo.optString("userPhoto");

					Bundle bundle = new Bundle();
			        bundle.putString("userId", userId);
			        bundle.putString("userName", userName);
			        bundle.putString("userPhoto", userPhoto);
			        
			        forward(UserAnnotationActivity.class, bundle);
	        		    		    
			    	break;
			    }
			    default:
			    {
			    	break;
			    }
			}
		}
	};
	
	public void startTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		// A daemon timer, so it does not keep the process alive. It fires its first tick after 1 s
		// and then one every 15 s. Each tick posts to mHandler, so the query runs on the handler's
		// thread and not on the timer thread.
		timer = new Timer(true);  
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				GatherPageFragment.this.mHandler.sendEmptyMessage(TIMER_TICK);
			}

		}, 1000, 15000);
	}
	
	public void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}  
	
	/**
	 *  开启定位
	 */
	private void getLoc() {
		// The listener is registered before start so that the first fix, asked for at once by
		// requestLocation, reaches it.
		GlobalData.locationClient.registerLocationListener(locationListener);
		
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setAddrType("all");//返回的定位结果包含地址信息
		// Fixes arrive in GCJ-02 coordinates; the listener and onClick convert them with
		// bd_encrypt before they are placed on the Baidu map.
		option.setCoorType("gcj02");//返回的定位结果是国测局经纬度
		option.setProdName("pelrenor_nav_location_to_resort"); // 设置产品线名称
		// With a fix every 5 s and a query every fifth fix, nearby users are fetched about every
		// 25 s.
		option.setScanSpan(5*1000);//设置定时定位的时间间隔。单位毫秒。5秒定位一次
		GlobalData.locationClient.setLocOption(option);

		GlobalData.locationClient.start();
		GlobalData.locationClient.requestLocation();
	}
    
    @Override
	protected void initData() {
    	searchConfig_flag = 2;
    	
    	requestCount = GET_USER_POS_FREQUENCY;
    	
    	/**
    	 * 定位SDK监听函数
    	 */
    	locationListener = new BDLocationListener() {
    		@Override
    		public void onReceiveLocation(BDLocation location) {
    			
    			// Raw GCJ-02 coordinates are kept in the fields, because getUserPosData sends them
    			// unconverted.
    			if (location != null) {				
	    			longitude = location.getLongitude();
	    			latitude = location.getLatitude();  
	    			
	    			if(setMapCenterFirstTime)
	    			{
	    				ArrayList<Double> gps = MapCoordinateUtil.bd_encrypt(latitude, longitude);
	    				LatLng point = new LatLng(gps.get(0), gps.get(1));
	    				
	    				/*定位到自己的经纬度*/
	    				MapStatus mMapStatus = new MapStatus.Builder().target(point).targetScreen(new Point(200,200)).zoom(17).build();
	    		        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
	    		        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
	    		        //改变地图状态
	    		        mBaiduMap.setMapStatus(mMapStatusUpdate);
	    		        
	    		        setMapCenterFirstTime = false;
	    			}	    				
	    			
	    			requestCount++;
	    			if (requestCount >= GET_USER_POS_FREQUENCY)
	    			{
	    				requestCount = 0;
	    				getUserPosData();
	    			}
	    			
	    			//将定位得到的坐标转换成百度坐标
	    			ArrayList<Double> gps = MapCoordinateUtil.bd_encrypt(latitude, longitude);
					LatLng p1LL = new LatLng(gps.get(0), gps.get(1));
		    		updateMyLocationMark(p1LL);
				}	
    		}
	    };
	    
	    getLoc();
	}

	@Override
	protected void initEvent() {
    	btn_friend_only.setOnClickListener(this);
    	btn_friend_nearby.setOnClickListener(this);
    	checkbox_block_others.setOnClickListener(this);
    	checkbox_show_myself.setOnClickListener(this);
    	btn_gather.setOnClickListener(this);
	}

	@Override
	protected View initView() {
        View view = getInflater().inflate(R.layout.new_fragment_gather,null);
        
    	mActivity = getActivity();

    	SupportMapFragment mBaiduMapView = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.bmapView_gather);
    	mBaiduMap = mBaiduMapView.getBaiduMap();
    	// Default centre and zoom, used until the first location fix recentres the map.
    	LatLng point = new LatLng(30.549221, 114.311156);
		MapStatus mMapStatus = new MapStatus.Builder().target(point).targetScreen(new Point(200,200)).zoom(17).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
				    	
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				boolean result = true;
				
				String name = marker.getTitle();
				// The own marker is titled "我" in updateMyLocationMark. Returning false leaves the
				// tap to the map's default handling instead of opening a user page.
				if ("我".equals(name)) {
					result = false;
				} else {
					// Partner markers carry userId, userPhoto and userName in the Bundle set by
					// DrawUserPositionRunnable.
					String userId = marker.getExtraInfo().getString("userId");
	        		String userPhoto = marker.getExtraInfo().getString("userPhoto");
	        		String userName = marker.getExtraInfo().getString("userName");

        			JSONObject jobUserInfo;
					try {
						jobUserInfo = new JSONObject();
						jobUserInfo.put("userId", userId);
						jobUserInfo.put("userName", userName);
						jobUserInfo.put("userPhoto", userPhoto);

						Message msg = new Message();
						msg.what = JUMP_TO_USER_INFO;
						msg.obj = jobUserInfo;
						// Sent through mHandler so that forward runs in a later handler turn and
						// not inside the map's tap callback.
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					result = true;
				}

				return result;
			}
		});

        // Stores the map fragment and this fragment on the application object.
        mApp.mBaiduMapViewOfGather = mBaiduMapView;
		mApp.mGatherPageFragment = this;
		
		btn_friend_only = (Button)view.findViewById(R.id.btn_friend_only);
		btn_friend_nearby = (Button)view.findViewById(R.id.btn_friend_nearby);
		btn_friend_nearby.setSelected(true);
		checkbox_block_others = (CheckBox)view.findViewById(R.id.checkbox_block_others);
		checkbox_show_myself = (CheckBox)view.findViewById(R.id.checkbox_show_myself);

		btn_gather = (Button) view.findViewById(R.id.btn_gather);

        return view;
	}
    
    @Override
	protected void initTitleBar() {
    }
    
    /**
     * Maps null to an empty string and leaves any other value as it is.
     */
    public String checkNull(String content)
	{
		return (content == null) ? "" : content;
	}

	@Override
	public void onClick(View v) {
    	EtApplication application = (EtApplication) this.getActivity().getApplication();
		switch (v.getId()) {
			case R.id.btn_friend_only:
			{			
				// Friend-only search needs a login, but nearby search does not.
				if (EtApplication.isLogin() == false) {
					Toast.makeText(this.getActivity(), R.string.msg_code_login_before_gather, Toast.LENGTH_LONG).show();
					break;
				}

				btn_friend_only.setSelected(true);
				btn_friend_nearby.setSelected(false);
				
				searchConfig_friend = 1;
				
				getUserPosData();
				
				break;
			}
			case R.id.btn_friend_nearby:
			{
				btn_friend_only.setSelected(false);
				btn_friend_nearby.setSelected(true);
				
				searchConfig_friend = 0;
				
				getUserPosData();
				
				break;
			}
			case R.id.checkbox_block_others:
			{
				// Checking the box removes partner markers at once; unchecking redraws the last
				// list without a new request.
				if (checkbox_block_others.isChecked()) {
					clearAnnotation();
				} else {
					/*显示全部用户*/
					drawUserPosition();
				}
				
				break;
			}
			case R.id.checkbox_show_myself:
			{
				// Redraws or removes the own marker from the last raw fix. updateMyLocationMark
				// decides which from the checkbox's new state.
				ArrayList<Double> gps = MapCoordinateUtil.bd_encrypt(latitude, longitude);
				LatLng p1LL = new LatLng(gps.get(0), gps.get(1));
				updateMyLocationMark(p1LL);
				
				break;
			}
			case R.id.btn_gather:
			{
				if (EtApplication.isLogin() == false) {
					Toast.makeText(this.getActivity(), R.string.msg_code_login_before_gather, Toast.LENGTH_LONG).show();
					break;
				}

				// Toggles gathering: selected sends flag 1, unselected sends flag 2. The new state
				// also sets the own marker's ring on its next redraw.
				boolean selected = !btn_gather.isSelected();
				btn_gather.setSelected(selected);

				searchConfig_flag = !btn_gather.isSelected() ? 2 : 1;

				getUserPosData();

				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and logs its epoch milliseconds. If parsing fails, it
	 * logs the current time.
	 */
	public void getBefore15Time(String dateTime)
	{ 
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date oldTime = new Date();
		try {
			oldTime = df.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		long Time = (oldTime.getTime()) ;
		Log.e("time", String.valueOf(Time));
	}
	
	@Override
	public void onDestroy() {
	 	super.onDestroy();
	 	stopTimer();

	 	if (locationListener != null)
        {
	 		GlobalData.locationClient.unRegisterLocationListener(locationListener);
        }
	}
 
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
	 	super.onPause();
	}
	
	/**
	 * Synchronized on the fragment, so a tick, a button and a fix cannot build requests at once.
	 * It returns early until a fix has set both coordinates, because zero stands for "no fix yet".
	 */
	synchronized void getUserPosData() {
    	if (Utils.isEqualZero(longitude) || Utils.isEqualZero(latitude)) {
    		return;
    	}
		
		// A user who is not logged in is sent as id "0" with an empty name and icon.
		String userId = "0";
    	String username = "";
    	String headImagePath = "";
        EtApplication application = (EtApplication) getActivity().getApplication();
        if (EtApplication.isLogin()) {
            userId = String.valueOf(application.getUserid());
        	username = application.getUseName();
        	headImagePath = application.getHeadImgPath();
        }
        
    	RequestParams param = new RequestParams();
    	param.put("userId", userId);
        param.put("name", username);
        param.put("icon", headImagePath);
        param.put("lat", String.valueOf(latitude));
        param.put("lon", String.valueOf(longitude));
        param.put("friend", String.valueOf(searchConfig_friend));
        param.put("flag", String.valueOf(searchConfig_flag));
        
        param.put("male", userId);
        param.put("group", userId);
        
		LoadDatahandler lhandler = new LoadDatahandler(this.getActivity()) {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				
				Log.e("nxw", result);
				
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
	  	    		int success = jsonObj.optInt("success");
	  	    		// partnerPosList is replaced only when success is 1 and a data array is
	  	    		// present; otherwise the old list stays.
	  	    		if (success == 1) {
	  	    			JSONArray jArray = jsonObj.optJSONArray("data");
	  	    			if (jArray != null) {
	  	    				partnerPosList.clear();
	  	    				
	  					    for (int i = 0; i < jArray.length(); i++){
	  				    		JSONObject jasonObject = jArray.getJSONObject(i);
	  				    		
	  					    	PartnerPosItem p = PartnerPosItem.initWithAttributes(jasonObject);
	  					    	// Server positions are converted to Baidu coordinates before
	  					    	// storing, so the draw thread can place them as they are.
	  					    	p.convertGDToBD();
	  				    		partnerPosList.add(p);
	  				    	}
	  	    			}
	  	    		}   		 	    	 	    		 	    		
	  	    		
	  	    		// Posted after any reply that parses, even an unsuccessful one, so the map is
	  	    		// redrawn from whatever list is current.
	  	    		mHandler.sendEmptyMessage(QUERY_GET_USER_POS_FINISH);
		    	} catch (JSONException e) {
					e.printStackTrace();
				}  	    	 	    		 	    			 
			}
			@Override
			public void onFailure(String arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(GatherPageFragment.this.getActivity(), R.string.login_connection_close, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		};
		// Polls run in the background, so no progress indicator is shown.
		lhandler.setShowProgress(false);		
		RequstClient.get("http://203.0.113.10:8080/pelrenor/partner/lt_nearby", param, new LoadResponseLoginouthandler(getActivity(), lhandler));
    }
	
    void clearAnnotation() {
    	// Re-entrant when called from DrawUserPositionRunnable, which already holds this lock.
    	synchronized (annotations) {
    		for (int i = 0; i < annotations.size(); i++)
    		{
    			Marker marker = annotations.get(i);
    			marker.remove();
    		}
    		
    		annotations.clear();
    	}
    }
    
    private void drawUserPosition(){
		// Runs on a separate thread because building each partner's icon from its URL could
		// otherwise stall the UI.
		Thread drawThread=new Thread(new DrawUserPositionRunnable());
	    drawThread.start();
    }
    
    private void updateMyLocationMark(LatLng latLng) {
        // Rebuilds the marker on each call, rather than only moving it, so that its ring follows
        // btn_gather's current state.
        if (checkbox_show_myself.isChecked()) {
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.my);
            // Uses a fixed drawable for the own icon, cropped to a circle of size 50.
            Bitmap bitmapCircle = ImageUtils.createCircleImage(bitmap, 50, btn_gather.isSelected());

            BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromBitmap(bitmapCircle);
            if(bitmapDes != null){
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDes)
                        .zIndex(9).draggable(true);
                myLocationMarker = (Marker) mBaiduMap.addOverlay(option);
                myLocationMarker.setTitle("我");
            }

            myLocationMarker.setPosition(latLng);
        }
        else {
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }
        }
    }
    
    /**
     * Snapshots the list, clears the old markers, then adds one marker per partner except the
     * logged-in user. The whole run holds the annotations lock.
     */
    class DrawUserPositionRunnable implements Runnable {
    	/* The partners as they are when the draw is asked for (on the UI thread), as a later reply
    	 * refills partnerPosList while this draws. */
    	ArrayList<PartnerPosItem> partners = new ArrayList<PartnerPosItem>(partnerPosList);

        @Override
		public void run(){		
            // One draw at a time, and none while clearAnnotation runs.
            synchronized(annotations){
            	clearAnnotation();
            	
            	/*获取我自己的ID*/
            	// mActivity, as getActivity() is null once the fragment has left its activity.
            	EtApplication application = (EtApplication) mActivity.getApplication();
            	String myId = "";
            	if (EtApplication.isLogin()) {
    	            myId = String.valueOf(application.getUserid());
    	        }

			    for(int i = 0; i < partners.size(); i++) {  
			    	PartnerPosItem partner = partners.get(i);
			    	//去除自己
			    	if (myId != null && myId.equalsIgnoreCase(partner.getItemId()))
			    	{
					} else {
						String iconUrl = partner.getIcon();					  
						Bitmap bitmap = ImageUtils.returnBitMap(iconUrl);
						// Partners whose flag is 1 get the same ring style as the own marker when
						// gathering is on.
						Bitmap bitmapCircle = ImageUtils.createCircleImage(bitmap, 50, partner.getFlag() == 1);
							  
						BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromBitmap(bitmapCircle);
						LatLng latLng = new LatLng(partner.getLat(), partner.getLon());
						OverlayOptions option = new MarkerOptions().
							    		                            position(latLng).
							                                        icon(bitmapDes).
							                                        zIndex(9).draggable(true);							
					    Marker marker = (Marker) mBaiduMap.addOverlay(option);						    
					    marker.setTitle(partner.getName());						    
					    
					    // The click listener reads these three keys to build the JUMP_TO_USER_INFO
					    // message.
					    Bundle bundle = new Bundle();
	                    bundle.putString("userId", partner.getItemId());
	                    bundle.putString("userPhoto", partner.getIcon());
	                    bundle.putString("userName", partner.getName());
	                    marker.setExtraInfo(bundle);
					    
	                    annotations.add(marker);
					}
			    } 
            }
        }
	}
}
