/*
 * Shows a Baidu map of the attractions passed in the "attractions" intent extra and plays their
 * audio guides. onCreate draws one marker per attraction, keeping its sound URL and type in the
 * marker's extra bundle, centres the map on the "centx" and "centy" extras, and registers a
 * listener on the shared GlobalData.locationClient. Tapping an attraction marker opens a popup
 * through initPop; each location update moves the "我" marker and, when the nearest type-1 spot is
 * within GlobalData.BROADCAST_VOICE_TOLERANCE, calls initPop to play that spot unasked. Both paths
 * share mediaPlayer and broadcastUrl, and onDestroy releases the player and removes the listener.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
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

/**
 * 功能：地图页面
 *
 */
public class BaseMapActivity extends Activity {

    // 地图相关
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private ImageView mExitMap;
    /**
     * One player shared by marker taps, the popup button and location updates; it is released and
     * replaced before each new sound is created.
     */
    private MediaPlayer mediaPlayer;
    // The sound last played for the spot the user is near; null once the user is near none.
    private String broadcastUrl;
    // 定位相关
    private Marker myLocationMarker;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    public BDLocationListener locationListener = null;
    private Button playButton;
    private RelativeLayout mMarkerInfoLy;
    /**
     * Replaced in onCreate by the "attractions" extra; the drawing loop and every location update
     * iterate it, so that extra must be present.
     */
    private List<Attractions> attractionsList = new ArrayList<Attractions>();
    /**
     * Only the drawing loop uses this field; after onCreate it holds the last attraction's type,
     * and the listeners use their own local type values.
     */
    private int type=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_basic);
        // 初始化地图
        attractionsList = (List<Attractions>) getIntent().getSerializableExtra(
                "attractions");
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMarkerInfoLy = (RelativeLayout) findViewById(R.id.id_marker_info);
        mBaiduMap = mMapView.getMap();
        // 从首页进入，地图需要画出所有景点

        // 画出所有标注
        for (Attractions attraction : attractionsList) {
            // 获得坐标、名称、类型，进行标记
            type = attraction.getType();
            BitmapDescriptor bd = null;
            // Types 1 to 4 pick the spot, gate, shop and washroom icons; any other type leaves bd
            // null.
            switch (type) {
                // 景点
                case 1:
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jing);

                    break;
                // 门
                case 2:
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.door);

                    break;
                // 商店
                case 3:
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.shop);

                    break;
                // 洗手间
                case 4:
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.wc);

                    break;
            }
            // Coordinates are stored as strings; a value that is not a number makes parseDouble
            // throw and onCreate fails.
            LatLng latLng = new LatLng(Double.parseDouble(attraction
                    .getLatitude()), Double.parseDouble(attraction
                    .getLongitude()));
            OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd)
                    .zIndex(9).draggable(true);
            Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
            marker.setTitle(attraction.getName());
            // extraInfo中加入语音url
            Bundle bundle = new Bundle();
            // The click listener reads these two values back, so a tap can build the popup without
            // searching attractionsList.
            bundle.putString("soundurl", attraction.getSoundurl());
            bundle.putInt("type", attraction.getType());
            marker.setExtraInfo(bundle);
        }

        // 默认地图中心点
        String centX = getIntent().getExtras().getString("centx");
        String centY = getIntent().getExtras().getString("centy");
        LatLng cenpt = new LatLng(Double.parseDouble(centX),
                Double.parseDouble(centY));
        // 定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(15)
                .build();
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        // 改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        mBaiduMap
                .setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                    public boolean onMarkerClick(Marker marker) {
                        // Taps on the user's own marker, titled "我", return false and open
                        // nothing; attraction taps return what initPop returns, which is true.
                        boolean result = false;
                        String name = marker.getTitle();
                        // 标注不为“我”才跳
                        if (!"我".equals(name)) {
                            String soundurl = marker.getExtraInfo().getString(
                                    "soundurl");
                            int type = marker.getExtraInfo().getInt("type");
                            LatLng ll = marker.getPosition();
                            // flag true marks a tap: initPop stops any current sound and shows the
                            // popup without starting playback.
                            result = initPop(name, soundurl, ll, type, true);
                        }
                        return result;
                    }
                });
        // 退出按钮按钮
        mExitMap = (ImageView) findViewById(R.id.exit_map);
        mExitMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回上级界面
                onBackPressed();
            }
        });

        /**
         * 添加“我”的定位
         */
        // 定位监听
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is ignored: the user's marker stays put and nothing plays.
                if (location != null) {
                    // 定位成功，算距离
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    LatLng p1LL = new LatLng(latitude, longitude);
                    // Each screen's own listener is registered on the shared
                    // GlobalData.locationClient. It must be unregistered in onDestroy, or a later
                    // fix calls into a destroyed activity.
                    int num_size = attractionsList.size();
                    Attractions min = null;
                    // min stays null while minDistance keeps this start value, so the later
                    // min.getName() call relies on GlobalData.BROADCAST_VOICE_TOLERANCE not
                    // exceeding 100000.
                    double minDistance = 100000;
                    // Only type-1 spots take part, so gates, shops and washrooms never trigger
                    // playback; the comparison is strict, so on equal distances the spot earlier
                    // in the list wins.
                    for (Attractions one : attractionsList) {
                        // 如果是景点则计算
                        if (one.getType() == 1) {
                            LatLng p2LL = new LatLng(Double.valueOf(one
                                    .getLatitude()), Double.valueOf(one
                                    .getLongitude()));
                            // This DistanceUtil result is replaced on the next line; only
                            // BDDistanceUtil.GetShortDistance, which takes longitude before
                            // latitude for each point, decides the nearest spot.
                            double distance = DistanceUtil.getDistance(p1LL,
                                    p2LL);
                            //移植百度API后，替换为自己的函数
                            distance = BDDistanceUtil.GetShortDistance(longitude, latitude, Double.valueOf(one.getLongitude()), Double.valueOf(one.getLatitude()));
                            // 找到最小的
                            if (distance < minDistance) {
                                minDistance = distance;
                                min = one;
                            }
                        }
                    }

                    // 更新我的定位
                    updateMyLocationMark(p1LL);
                    // 广播播放条件：最近景点与我的定位距离小于容差
                    if (minDistance < GlobalData.BROADCAST_VOICE_TOLERANCE) {
                        // 弹窗，附带播放按钮
                        initPop(min.getName(), min.getSoundurl(),
                                new LatLng(Double
                                        .valueOf(min.getLatitude()), Double
                                        .valueOf(min.getLongitude())),
                                min.getType(), false);
                    } else {
                        // Clearing the URL when no spot is in range lets the same spot play again
                        // the next time the user comes near it.
                        broadcastUrl = null;
                    }
                }
            }
        };
        // The listener is added before the client is started and asked for a location, so the
        // first result already reaches it.
        GlobalData.locationClient.registerLocationListener(locationListener); // 注册监听函数

        // Options are set only when the client is already running: it is stopped, given
        // high-accuracy GPS mode, bd09ll coordinates and a 5000 ms interval, then started again
        // below; a client not yet started keeps whatever options it already had.
        if (GlobalData.locationClient.isStarted()) {
            GlobalData.locationClient.stop();
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            option.setOpenGps(true);// 打开gps
            option.setAddrType("all");// 返回的定位结果包含地址信息
            option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
            option.setProdName("pelrenor_offline_nav_broadcast"); // 设置产品线名称
            option.setScanSpan(5000);// 设置设置发起定位请求的间隔时间为5000ms
            GlobalData.locationClient.setLocOption(option);
        }
        GlobalData.locationClient.start();
        // requestLocation asks for a location right away instead of waiting for the first
        // interval.
        GlobalData.locationClient.requestLocation();
    }

    /**
     * 查看服务是否启动
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context mContext, String className) {
        // Looks at no more than 30 running services, so a matching service beyond those is
        // reported as not running; an empty list returns false at once.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    // 声音名称，type是类型：1景点，2门，3商店，4洗手间

    /**
     * 弹窗
     */
    private synchronized boolean initPop(String name, String soundurl, LatLng ll,
                                         int type, boolean flag) {

        // 如果flag为true
        if (flag) {
            // A tap releases and clears the shared player so its sound stops; the location path
            // leaves the player alone here and decides below.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // 加载弹出窗口
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.view_play, null);
        TextView location = (TextView) layout.findViewById(R.id.name);
        location.setText(name);
        // The field is reassigned for every popup and the click listener reads the field, so a
        // press changes the icon of the newest popup's button.
        playButton = (Button) layout.findViewById(R.id.play);
        // Outcomes by path: a tap shows the popup without playing; a location update near the spot
        // in broadcastUrl does nothing; an update while another sound plays does nothing;
        // otherwise the sound starts, broadcastUrl records it and the popup shows. Example: near
        // spot A, the first update plays A; later updates near A do nothing even after A ends,
        // until the user leaves range and broadcastUrl is cleared.
        boolean popWnd = true;
        // flag为true表示点击标注，直接弹窗
        if (flag) {
            popWnd = true;
        }
        // 定位触发：正在播放则不弹窗，否则开始播放
        // A spot already played while the user stays near it is not played again after its sound
        // ended or was stopped.
        else if (soundurl.equals(broadcastUrl)) {
            popWnd = false;
        } else if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                popWnd = false;
            } else {
                // A player that finished or was stopped is released and replaced, since create
                // returns a new prepared player for the new URL.
                mediaPlayer.release();
                Uri uri = Uri.parse(soundurl);
                // MediaPlayer.create returns null when the sound cannot be loaded, so start is
                // guarded; broadcastUrl is still set, so a failing sound is not retried while the
                // user stays near it.
                mediaPlayer = MediaPlayer.create(BaseMapActivity.this, uri);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                playButton.setBackgroundResource(R.drawable.pause);
                broadcastUrl = soundurl;
            }
        } else {
            Uri uri = Uri.parse(soundurl);
            mediaPlayer = MediaPlayer.create(BaseMapActivity.this, uri);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            playButton.setBackgroundResource(R.drawable.pause);
            broadcastUrl = soundurl;
        }

        if (popWnd) {
            // Only type-1 spots get a play button; other types hide it, so their popups show just
            // the name.
            if (type == 1) {
                playButton.setVisibility(View.VISIBLE);
                playButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mediaPlayer != null) {
                                    // Playing means stop and show the play icon; otherwise the
                                    // player is rebuilt, because a stopped MediaPlayer must be
                                    // prepared again before start, and create returns a prepared
                                    // one.
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                        playButton
                                                .setBackgroundResource(R.drawable.play);
                                    } else {
                                        mediaPlayer.release();
                                        Uri uri = Uri.parse(soundurl);
                                        mediaPlayer = MediaPlayer.create(
                                                BaseMapActivity.this, uri);
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }
                                        playButton
                                                .setBackgroundResource(R.drawable.pause);
                                    }
                                } else {

                                    Uri uri = Uri.parse(soundurl);
                                    mediaPlayer = MediaPlayer.create(
                                            BaseMapActivity.this, uri);
                                    if (mediaPlayer != null) {
                                        mediaPlayer.start();
                                    }
                                    playButton
                                            .setBackgroundResource(R.drawable.pause);
                                }
                            }
                        });
            } else {
                playButton.setVisibility(View.GONE);
            }
            // 定义位置
            mInfoWindow = new InfoWindow(layout, ll, -47);
            // 显示位置
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        // Returns true in every case, so tapped attraction markers are reported as handled.
        return true;
    }

    // 更新“我的”的位置
    private void updateMyLocationMark(LatLng latLng) {
        // 如果没有我的定位标注，先初始化
        if (myLocationMarker == null) {
            // The user's marker is created on the first location update and titled "我", the title
            // the marker click listener skips; if the icon cannot be loaded, later updates try
            // again.
            BitmapDescriptor bd = BitmapDescriptorFactory
                    .fromResource(R.drawable.my);
            if (bd != null) {
                OverlayOptions oo = new MarkerOptions().position(latLng)
                        .icon(bd).zIndex(9).draggable(true);
                myLocationMarker = (Marker) (mBaiduMap.addOverlay(oo));
                myLocationMarker.setTitle("我");
            }
        }

        // 更新我的位置
        if (myLocationMarker != null) {
            myLocationMarker.setPosition(latLng);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 刷新地图和gps
        mMapView.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Only this screen's listener is removed; the shared client is not stopped here.
        GlobalData.locationClient.unRegisterLocationListener(locationListener); // 注销监听函数
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView follows the activity's lifecycle, so resume, pause and destroy are passed on to
        // it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
