/*
 * Shows a map of the scenic area nearest the user's position, with attraction markers, the area's
 * path and background shapes, a "我" marker for the user, and popups that play an attraction's
 * audio. initView sets up the map and assigns the static location listener, and initData then
 * registers that listener and, once a global position is known, asks the server for the nearest
 * resort. Each network callback posts a code to mHandler, which centres the map and starts the
 * attraction and path-map requests, or draws their results. Later location fixes move the "我"
 * marker and open the popup of the nearest type-1 attraction within
 * GlobalData.BROADCAST_VOICE_TOLERANCE, and the popup then starts its sound. attractionsList,
 * mediaPlayer and the popup views are fields shared by the handler, the location listener, initPop
 * and the play-button callback.
 */
package com.pelrenor.app.bestnew.activity;

import android.app.Activity;
import android.content.Context;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.util.common.StringUtils;
import com.pelrenor.app.R;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseFragment;
import com.pelrenor.app.bestnew.models.CityResortItem;
import com.pelrenor.app.bestnew.models.MapItem;
import com.pelrenor.app.bestnew.models.ResortAttractionItem;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.util.BDDistanceUtil;
import com.pelrenor.app.util.Utils;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the initData, initView, initEvent and initTitleBar hooks of BaseFragment and adds the map,
 * the network requests and the audio popup.
 */
public class TourGuidePageFragment extends BaseFragment {

    protected static final int GUIUPDATEIDENTIFIER = 0x101;
    /**
     * Message codes that the network callbacks post to mHandler, which picks its drawing step from
     * the value.
     */
    protected static final int QUERY_NEAREST_RESORT_FINISH = 12;
    protected static final int QUERY_ATTRACTIONS_FINISH = 13;
    protected static final int QUERY_LUTUMAP_FINISH = 14;
    /**
     * Static, so the most recently created instance's listener is the one registered and
     * unregistered.
     */
    public static BDLocationListener locationListener = null;
    private MediaPlayer mediaPlayer;
    private TextView location;
    private Button playButton;
    private Activity mActivity;
    private Context mContext;
    private BaiduMap mBaiduMap = null;
    /**
     * Set before the nearest-resort request is sent and never reset, so the request goes out at
     * most once for each fragment instance.
     */
    private boolean sendReqOfGetNearResort = false;
    /**
     * Set from the nearest-resort response, used as a path segment for attractions and as the
     * resortid parameter for the path map.
     */
    private String resortid = null;
    /**
     * Kept as strings. The handler only moves the map to the resort when both are non-null.
     */
    private String latitude = null;
    private String longitude = null;
    private InfoWindow mInfoWindow;
    private Marker myLocationMarker;
    /**
     * Filled by getResortAttractions on a network callback and read by drawAttractions and by the
     * location listener. It is cleared before each refill.
     */
    private List<ResortAttractionItem> attractionsList = new ArrayList<ResortAttractionItem>();

    /**
     * Queries the nearest resort at once when getLoc finds a global position. Otherwise the
     * listener's first fix stores the position and makes the same query.
     */
    @Override
    protected void initData() {
        boolean ret = getLoc();
        if (ret) {
            getNearestResort();
        }
    }

    /**
     * Returns true only when both global coordinates are non-zero by Utils.isEqualZero. Otherwise
     * it starts location updates and returns false, so the caller waits for a fix.
     */
    private boolean getLoc() {

        boolean ret = true;
        // Registered whether or not a fix is known, so later fixes draw "我" and start the audio.
        // locationListener is static and is assigned in initView, so that assignment must happen
        // before this call for fixes to reach this fragment.
        GlobalData.locationClient.registerLocationListener(locationListener);
        if (Utils.isEqualZero(GlobalData.longitude) || Utils.isEqualZero(GlobalData.latitude)) {
            // Options are set only on a client that is already started. A client that is not
            // started yet is started below with its existing options.
            if (GlobalData.locationClient.isStarted()) {
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
                option.setOpenGps(true);// 打开gps
                option.setAddrType("all");
                option.setCoorType("bd09ll"); // 设置坐标类型
                option.setProdName("pelrenor_nav_location_to_resort"); // 设置产品线名称
                // Asks for a fix every 5000 ms, so the listener keeps getting updates that move
                // the "我" marker.
                option.setScanSpan(5000);// 设置定时定位的时间间隔。单位毫秒
                GlobalData.locationClient.setLocOption(option);
            }
            // requestLocation follows start, so a fix is asked for straight away and not only
            // after the first interval.
            GlobalData.locationClient.start();
            GlobalData.locationClient.requestLocation();
            ret = false;
        }

        return ret;
    }

    /**
     * 查询最近的景区
     */
    private void getNearestResort() {
        // Callers are initData and the listener's first fix. The guard stops a second request if
        // both run.
        if (!sendReqOfGetNearResort) {
            sendReqOfGetNearResort = true;
            // 上传经纬度信息,获取附近的景区
            RequestParams param = new RequestParams();
            param.put("latitude", String.valueOf(GlobalData.latitude));
            param.put("longitude", String.valueOf(GlobalData.longitude));
            // The china flag is sent as "1" or "0".
            param.put("china", GlobalData.china ? "1" : "0");
            RequstClient.get("http://203.0.113.10:8080/pelrenor/main/lt_currentResort", param,
                    new LoadResponseLoginouthandler(getActivity(), new LoadDatahandler(
                            getActivity()) {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);
                            Log.e("nxw", data);
                            try {
                                JSONObject jsonObj = new JSONObject(data);
                                // optInt gives 0 when "success" is missing, so only an explicit 1
                                // is read as a result.
                                int success = jsonObj.optInt("success");

                                // QUERY_NEAREST_RESORT_FINISH is posted even when success is not 1
                                // or data is absent. The handler then finds latitude or longitude
                                // still null and shows the no-data toast. A JSONException skips
                                // the post.
                                if (success == 1) {
                                    JSONObject obj = jsonObj.optJSONObject("data");
                                    if (obj != null) {
                                        CityResortItem resort = CityResortItem
                                                .initWithAttributes(obj);
                                        if (resort != null) {
                                            resortid = resort.getItemId();
                                            latitude = String.valueOf(resort.getLatitude());
                                            longitude = String.valueOf(resort.getLongitude());
                                        }
                                    }
                                }
                                //根据景区经纬度，设置mapview中心点
                                TourGuidePageFragment.this.mHandler
                                        .sendEmptyMessage(QUERY_NEAREST_RESORT_FINISH);

                            } catch (JSONException e) {
                                // On a parse failure no message reaches mHandler, so the map stays
                                // on its default centre.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error, String msg) {
                            super.onFailure(error, msg);
                            // The flag stays set after a failure, so later location fixes do not
                            // resend this request.
                            Toast.makeText(getActivity(), R.string.login_connection_close,
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    }));
        }
    }

    /**
     * Called only from the handler once resortid is known. The body is a JSON array, unlike the
     * other two responses, which are objects with success and data.
     */
    private void getResortAttractions() {
        RequestParams param = new RequestParams();
        RequstClient.get("http://203.0.113.10:8080/pelrenor/attractions/" + resortid, param,
                new LoadResponseLoginouthandler(getActivity(), new LoadDatahandler(getActivity()) {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        Log.e("nxw", data);
                        try {
                            // Cleared first so that a second response replaces the list rather
                            // than adding to it. If parsing fails partway, the list holds only the
                            // items read so far and nothing is drawn.
                            attractionsList.clear();
                            JSONArray jArray = new JSONArray(data);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject o = jArray.getJSONObject(i);
                                ResortAttractionItem p = ResortAttractionItem.initWithAttributes(o);
                                attractionsList.add(p);
                            }

                            // The markers are drawn from mHandler and not here in the network
                            // callback.
                            TourGuidePageFragment.this.mHandler
                                    .sendEmptyMessage(QUERY_ATTRACTIONS_FINISH);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        super.onFailure(error, msg);
                        Toast.makeText(getActivity(), R.string.login_connection_close,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                }));
    }

    private void getLutuMap() {
        // Sends nothing when resortid is null or empty.
        if (!StringUtils.isEmpty(resortid)) {
            RequestParams param = new RequestParams();
            param.put("resortid", resortid);
            RequstClient.get("http://203.0.113.10:8080/pelrenor/resort/lt_getMapFromApp", param,
                    new LoadResponseLoginouthandler(getActivity(), new LoadDatahandler(
                            getActivity()) {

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
                                int success = jsonObj.optInt("success");
                                if (success == 1) {
                                    JSONObject retData = jsonObj.optJSONObject("data");
                                    if (retData != null) {
                                        // The "map" field holds JSON text inside the JSON
                                        // response, so it is parsed a second time here.
                                        String mapStr = retData.optString("map");
                                        JSONObject mapStrData = new JSONObject(mapStr);
                                        int version = mapStrData.optInt("version");
                                        // Only version 1 is drawn. Any other version ends the
                                        // callback without posting a message.
                                        if (1 == version) {
                                            // 版本1
                                            JSONObject mapData = mapStrData.optJSONObject("data");
                                            if (mapData != null) {
                                                // 先解析路图的paths
                                                JSONArray mapPaths = mapData.optJSONArray("paths");
                                                // Each path and background is read into a MapItem
                                                // and its coordinates are turned from the GD system
                                                // into the BD system before drawing.
                                                ArrayList<MapItem> paths = new ArrayList<MapItem>();
                                                MapItem mapItem = null;
                                                JSONObject attributes = null;
                                                // A missing "paths" array gives null, and the
                                                // mapPaths != null test makes the loop run zero
                                                // times.
                                                for (int m = 0; mapPaths != null && m < mapPaths.length(); m++) {
                                                    attributes = mapPaths.getJSONObject(m);
                                                    mapItem = MapItem.initWithAttributes(attributes);
                                                    mapItem.convertGDToBD();    // 转换坐标系
                                                    paths.add(mapItem);
                                                }
                                                // 再解析路图的backgrounds
                                                JSONArray mapBackgrounds = mapData
                                                        .optJSONArray("backgrounds");
                                                ArrayList<MapItem> backgrounds = new ArrayList<MapItem>();
                                                for (int m = 0; mapBackgrounds != null && m < mapBackgrounds.length(); m++) {
                                                    attributes = mapBackgrounds.getJSONObject(m);
                                                    mapItem = MapItem.initWithAttributes(attributes);
                                                    mapItem.convertGDToBD();
                                                    backgrounds.add(mapItem);
                                                }
                                                // JSONObject.put(String, Object) keeps the ArrayList
                                                // objects as given, so the handler can cast them
                                                // back from opt.
                                                JSONObject obj = new JSONObject();
                                                obj.put("paths", paths);
                                                obj.put("backgrounds", backgrounds);
                                                // Passed through a Message so that drawLutuMap runs
                                                // on the handler.
                                                Message msg = new Message();
                                                msg.what = QUERY_LUTUMAP_FINISH;
                                                msg.obj = obj;
                                                mHandler.sendMessage(msg);
                                            }

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error, String msg) {
                            super.onFailure(error, msg);
                            Toast.makeText(getActivity(), R.string.login_connection_close,
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    }));
        }
    }

    /**
     * A plain Handler, so messages run on the looper of the thread that builds the fragment. This
     * is where every map overlay and marker listener change is made.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case QUERY_ATTRACTIONS_FINISH:
                    TourGuidePageFragment.this.drawAttractions();
                    break;
                case QUERY_LUTUMAP_FINISH:
                    JSONObject obj = (JSONObject) msg.obj;
                    // These casts rely on getLutuMap having put ArrayList<MapItem> objects under
                    // these keys.
                    ArrayList<MapItem> paths = (ArrayList<MapItem>) obj.opt("paths");
                    ArrayList<MapItem> backgrounds = (ArrayList<MapItem>) obj.opt("backgrounds");
                    TourGuidePageFragment.this.drawLutuMap(paths, backgrounds);
                    break;
                // Needs latitude and longitude from the nearest-resort response. Only then are the
                // attraction and path-map requests started, because both need resortid.
                case QUERY_NEAREST_RESORT_FINISH:
                    if (latitude != null && longitude != null) {
                        // The strings were made with String.valueOf from doubles, so parseDouble
                        // gets back the resort's coordinates.
                        LatLng cenpt = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                        //定义地图状态
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(cenpt)
                                .targetScreen(new Point(200, 200))
                                .zoom(17)
                                .build();
                        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                        //改变地图状态
                        mBaiduMap.setMapStatus(mMapStatusUpdate);

                        //添加marker点击事件监听
                        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Set again each time this message arrives, replacing any earlier
                                // marker click listener.
                                boolean ret = true;
                                //拿到marker的title, 也就是景点的名称
                                String name = marker.getTitle();
                                // The user's own marker, titled "我" in updateMyLocationMark,
                                // returns false, so the click is left to the map's default
                                // handling.
                                if ("我".equals(name)) {
                                    ret = false;
                                } else {
                                    // Attraction markers carry soundurl and type in the extra-info
                                    // bundle built in drawAttractions. initPop always returns
                                    // true, so a click on an attraction is reported as handled.
                                    String soundurl = marker.getExtraInfo().getString("soundurl");
                                    int type = marker.getExtraInfo().getInt("type");    // 类型
                                    LatLng ll = marker.getPosition();
                                    ret = initPop(name, soundurl, ll, type, true);
                                }
                                return ret;
                            }
                        });
                        // 获取该景区的景点和路图信息
                        TourGuidePageFragment.this.getResortAttractions();
                        // The two requests run independently, so attractions and the path map may
                        // be drawn in either order.
                        TourGuidePageFragment.this.getLutuMap();
                    } else {
                        // This also runs when the response had no usable resort, because
                        // getNearestResort posts the message either way.
                        Toast.makeText(getActivity(), R.string.msg_code_no_data, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Each attraction gets an icon marker plus a text overlay of its name. Types 1 to 4 pick jing,
     * door, shop and wc.
     */
    private void drawAttractions() {
        for (ResortAttractionItem attraction : attractionsList) {
            //可以自定义marker
            int type = attraction.getType();
            BitmapDescriptor bd = null;
            switch (type) {
                case 1:
                    //景点
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.jing);
                    break;
                case 2:
                    //出入口
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.door);
                    break;
                case 3:
                    //商店
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.shop);
                    break;
                case 4:
                    //厕所
                    bd = BitmapDescriptorFactory.fromResource(R.drawable.wc);
                    break;
                default:
                    break;
            }
            // A marker needs an icon, so an attraction of another type is not drawn.
            if (bd == null) {
                continue;
            }

            //添加marker点
            LatLng latLng = new LatLng(attraction.getLatitude(), attraction.getLongitude());
            // zIndex 9 is the same value used for the "我" marker in updateMyLocationMark.
            OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).
                    zIndex(9).draggable(true);
            Marker marker = (Marker) mBaiduMap.addOverlay(oo);
            marker.setTitle(attraction.getName());
            // The click listener in mHandler reads soundurl and type back from this bundle. The
            // name is kept as the marker title.
            Bundle bundle = new Bundle();
            bundle.putString("soundurl", attraction.getSoundurl());
            bundle.putInt("type", attraction.getType());
            marker.setExtraInfo(bundle);

            //显示文字Overlay
            LatLng llText = new LatLng(attraction.getLatitude() + 0.00005, attraction.getLongitude() + 0.00010);
            // The label is placed 0.00005 degrees north and 0.00010 degrees east of the marker
            // position.
            OverlayOptions textOption = new TextOptions()
                    .bgColor(0xFFFF00)
                    .fontSize(20)
                    .fontColor(0xFFFF00FF)
                    .text(attraction.getName())
                    .position(llText);
            mBaiduMap.addOverlay(textOption);
        }
    }

    /**
     * Backgrounds are added as filled polygons, then paths as white polylines of width 4.
     */
    private void drawLutuMap(ArrayList<MapItem> paths, ArrayList<MapItem> backgrounds) {
        // 先画路图的背景
        if (backgrounds != null && backgrounds.size() > 0) {
            for (int m = 0; m < backgrounds.size(); m++) {
                MapItem one = backgrounds.get(m);
                // Only the first point list of each item is drawn, and items that are null or have
                // no points are skipped.
                if (one != null && one.getPoints() != null && one.getPoints().size() > 0) {
                    ArrayList<Double> pts = one.getPoints().get(0);
                    if (pts != null && pts.size() > 0) {
                        // Points are stored flat as longitude, latitude pairs. For [114.1, 30.2,
                        // 114.3, 30.4, 114.5], latLngLen is 2, giving LatLng(30.2, 114.1) and
                        // LatLng(30.4, 114.3), and the odd trailing value is ignored.
                        int latLngLen = pts.size() / 2;
                        List<LatLng> bdPts = new ArrayList<LatLng>();
                        for (int i = 0; i < latLngLen; i++) {
                            // The odd index is the latitude, and LatLng takes latitude first.
                            LatLng pt = new LatLng(pts.get(2 * i + 1), pts.get(2 * i));
                            bdPts.add(pt);
                        }
                        // Background type 3, the water background, gets its own fill. Every other
                        // type gets the default fill.
                        int fillColor;
                        // 水面背景色
                        if (one.getType() == 3) {
                            fillColor = 0xFFBAD8E0;
                        } else {
                            //其它背景色
                            fillColor = 0xFFCEE2B5;
                        }
                        // The stroke has width 0, so only the fill shows.
                        OverlayOptions polygonOption = new PolygonOptions()
                                .points(bdPts)
                                .stroke(new Stroke(0, 0xFFFFFF))
                                .fillColor(fillColor);
                        mBaiduMap.addOverlay(polygonOption);
                    }
                }
            }
        }

        // 再画路径
        if (paths != null && paths.size() > 0) {
            for (int m = 0; m < paths.size(); m++) {
                MapItem one = paths.get(m);
                if (one != null && one.getPoints() != null && one.getPoints().size() > 0) {
                    ArrayList<Double> pts = one.getPoints().get(0);
                    if (pts != null && pts.size() > 0) {
                        // The same flat longitude, latitude decoding as for backgrounds.
                        int latLngLen = pts.size() / 2;
                        List<LatLng> bdPts = new ArrayList<LatLng>();
                        for (int i = 0; i < latLngLen; i++) {
                            LatLng pt = new LatLng(pts.get(2 * i + 1), pts.get(2 * i));
                            bdPts.add(pt);
                        }
                        // A polyline needs at least two points, so a path with one decoded point
                        // is skipped.
                        if (bdPts.size() >= 2) {
                            int color = 0xFFFFFFFF;
                            //Overlay:显示路的样式
                            OverlayOptions polylineOption = new PolylineOptions()
                                    .width(4)
                                    .color(color)
                                    .points(bdPts);
                            mBaiduMap.addOverlay(polylineOption);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected View initView() {
        // Inflated with a null parent, so the layout is not attached here. BaseFragment receives
        // the returned view.
        View view = getInflater().inflate(R.layout.new_fragment_tourguide, null);
        mActivity = getActivity();
        // The map comes from a SupportMapFragment found by R.id.bmapView through
        // getFragmentManager, so that fragment must already exist when initView runs.
        SupportMapFragment mBaiduMapView = (SupportMapFragment) getFragmentManager().
                findFragmentById(R.id.bmapView);
        // mBaiduMap is set here and used by every drawing method and by the handler, so initView
        // must run before any network result is handled.
        mBaiduMap = mBaiduMapView.getBaiduMap();

        //默认地图中心点
        LatLng cenpt = new LatLng(30.5602682153, 114.2701809686);

        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .targetScreen(new Point(200, 200))
                .zoom(17)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        // The map fragment is also stored on mApp.
        mApp.mBaiduMapViewOfTourGuide = mBaiduMapView;

        // Assigned here and registered in getLoc, so initView has to run before initData.
        locationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Fixes are handled in two modes, chosen by whether the global coordinates are
                // already set.
                if (location != null) {
                    //已有全局经纬度时，在地图上标出我的位置，靠近景点时播放语音
                    if (!Utils.isEqualZero(GlobalData.longitude) && !Utils.isEqualZero(GlobalData.latitude)) {
                        double longitude = location.getLongitude();
                        double latitude = location.getLatitude();
                        LatLng p1LL = new LatLng(latitude, longitude);
                        // attractionsCnt is counted but not read later in this method.
                        int attractionsCnt = attractionsList.size();
                        // 100000 is the starting bound. If no type-1 attraction is nearer, min
                        // stays null.
                        double distance = 100000;
                        ResortAttractionItem min = null;
                        for (ResortAttractionItem one : attractionsList) {
                            // Only type 1 (scenic spots) are candidates. For a fix 80 m from spot
                            // A, 30 m from spot B and 10 m from a wc of type 4, min becomes B with
                            // distance 30.
                            if (one.getType() == 1) {    // 景点
                                LatLng p2LL = new LatLng(one.getLatitude(), one.getLongitude());
                                double distance1 = DistanceUtil.getDistance(p1LL, p2LL);
                                // The comparison uses the value from
                                // BDDistanceUtil.GetShortDistance, given longitude first.
                                distance1 = BDDistanceUtil.GetShortDistance(longitude, latitude,
                                        one.getLongitude(), one.getLatitude());
                                if (distance1 < distance) {
                                    distance = distance1;
                                    min = one;
                                }
                            }
                        }
                        //在当前位置画我的标示
                        updateMyLocationMark(p1LL);
                        //如果距离小于预先设定的容忍距离，则开始语音播放
                        if (distance < GlobalData.BROADCAST_VOICE_TOLERANCE) {
                            // Passing false marks this as proximity, so a sound that is still
                            // playing keeps initPop from opening a new popup.
                            initPop(min.getName(), min.getSoundurl(),
                                    new LatLng(min.getLatitude(), min.getLongitude()), min.getType(), false);
                        }
                    } else {    // 全局经纬度尚未获取时，先记录位置再查询最近的景区
                        // Saving the first fix makes the next fix take the tracking branch above.
                        GlobalData.longitude = location.getLongitude();
                        GlobalData.latitude = location.getLatitude();
                        // 查询最近的景区
                        TourGuidePageFragment.this.getNearestResort();
                    }
                }
            }
        };

        // The listener is ready now but is registered later, in getLoc.
        return view;
    }

    /**
     * 构造弹出布局
     */
    private synchronized boolean initPop(String name, String soundurl, LatLng ll, int type, boolean isFromClick) {
        // Builds a new popup, with the name and a play button shown for type 1, and opens it at
        // ll. isFromClick picks between click mode, which stops the old sound and only shows the
        // popup, and proximity mode, which starts the sound at once.
        boolean ret = true;
        // A click releases the previous player here. The proximity path checks isPlaying, and
        // releases it below only once it has stopped.
        if (isFromClick && mediaPlayer!=null) {
            //视图被点击而弹出,则上次可能正在播放,需要将其停止并释放
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 构造弹出布局
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.view_play, null);
        // location and playButton are replaced on each call, so the play-button callback below
        // acts on the newest popup's views.
        location = (TextView) layout.findViewById(R.id.name);
        location.setText(name);
        playButton = (Button) layout.findViewById(R.id.play);

        // A click never starts audio by itself. The sound plays only when the play button is
        // pressed.
        if (isFromClick) {  //更新语音播放
            ret = true;
        } else if (mediaPlayer != null) {
            // ret false skips the popup update below, but the method still returns true.
            if (mediaPlayer.isPlaying()) { // 播放音频尚未播放完，不准弹出窗口
                ret = false;
            } else {
                // 更新文字和播放
                Uri uri = Uri.parse(soundurl);
                mediaPlayer.release();
                // create gives null when the sound cannot be loaded; the window then shows
                // without it.
                mediaPlayer = MediaPlayer.create(getActivity(), uri);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    playButton.setBackgroundResource(R.drawable.pause);
                }
            }
        } else {
            // 更新文字和播放
            Uri uri = Uri.parse(soundurl);
            // No player exists yet in proximity mode, so one is created and started straight away.
            mediaPlayer = MediaPlayer.create(getActivity(), uri);
            if (mediaPlayer != null) {
                mediaPlayer.start();
                playButton.setBackgroundResource(R.drawable.pause);
            }
        }

        // 更新弹出布局
        if (ret) {
            // Only scenic spots (type 1) get a working play button. Other types hide it.
            if (type == 1) { // 景点
                playButton.setVisibility(View.VISIBLE);
                // soundurl is captured from this call, while mediaPlayer and the views are read
                // from the fields when the button is pressed.
                playButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Pressing while the sound plays stops it, removes the play suffix from
                        // the name and shows the play icon. Pressing while it is idle adds the
                        // suffix and starts a new player.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                location.setText(SystemConst.REMOVE_PLAY_MP3_SUFFIX(String.valueOf(location.getText())));
                                mediaPlayer.stop();
                                playButton.setBackgroundResource(R.drawable.play);
                            } else {
                                location.setText(SystemConst.ADD_PLAY_MP3_SUFFIX(String.valueOf(location.getText())));
                                Uri uri = Uri.parse(soundurl);
                                // A stopped player is not restarted; it is released and a new one
                                // is created from soundurl on the next press.
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(getActivity(), uri);
                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                    playButton.setBackgroundResource(R.drawable.pause);
                                }
                            }
                        } else {
                            // With no player, for example after a marker click released it, a new
                            // one is created from soundurl.
                            location.setText(SystemConst.ADD_PLAY_MP3_SUFFIX(String.valueOf(location.getText())));
                            Uri uri = Uri.parse(soundurl);
                            mediaPlayer = MediaPlayer.create(getActivity(), uri);
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                playButton.setBackgroundResource(R.drawable.pause);
                            }
                        }
                    }
                });
            }else{
                playButton.setVisibility(View.GONE);
            }
            // The popup is anchored at ll with a vertical offset of -47, and showInfoWindow
            // replaces the popup that is showing.
            mInfoWindow = new InfoWindow(layout, ll, -47);
            //在地图上显示InfoWindow
            mBaiduMap.showInfoWindow(mInfoWindow);
        }

        // Always true, whatever ret was set to above.
        return true;
    }

    /**
     * Creates the "我" marker on the first call and moves it on every call after that.
     */
    private void updateMyLocationMark(LatLng latLng) {
        // If the icon cannot be loaded, no marker is created and the next call tries again.
        if (myLocationMarker == null) {
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.my);
            if(bd!=null){
                OverlayOptions oo = new MarkerOptions().position(latLng).icon(bd).
                        zIndex(9).draggable(true);
                myLocationMarker = (Marker) mBaiduMap.addOverlay(oo);
                // The marker click listener in mHandler matches this title to ignore clicks on the
                // user's own marker.
                myLocationMarker.setTitle("我");
            }
        }
        if (myLocationMarker != null) {
            myLocationMarker.setPosition(latLng);
        }
    }

    @Override
    protected void initTitleBar() {

    }

    /**
     * Maps null to an empty string and returns any other value as it is.
     */
    public String checkNull(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }


    @Override
    public void onClick(View arg0) {

    }

    /**
     * Parses str as yyyy-MM-dd HH:mm:ss and logs its epoch milliseconds. If parsing fails, date
     * keeps the current time from new Date().
     */
    public void getBefore15Time(String str) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getTime gives milliseconds since the epoch for the parsed local time.
        long Time = (date.getTime());
        Log.e("time", "" + Time);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The listener and the player outlive this instance unless they are released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener held in the static field, which is the one registered in
        // getLoc.
        GlobalData.locationClient.unRegisterLocationListener(locationListener);
        // Releases any player, whether from a click or from proximity, so no sound keeps playing
        // after the fragment is gone.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
