// Stand-in for the Baidu navi SDK's BaiduNaviManager (outside code, not available here). There is
// no engine: initEngine reports the engine's start and success at once, and answers its key check
// as refused (no key server is here; nothing in the app depends on it). launchNavigator hands its
// two points on in the Bundle of onJumpToNavigator, under these keys (BNavigatorActivity reads them):
//   "start_name" (String), "start_longitude" (double), "start_latitude" (double),
//   "end_name" (String), "end_longitude" (double), "end_latitude" (double).
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {

    public static final String KEY_START_NAME = "start_name";
    public static final String KEY_START_LONGITUDE = "start_longitude";
    public static final String KEY_START_LATITUDE = "start_latitude";
    public static final String KEY_END_NAME = "end_name";
    public static final String KEY_END_LONGITUDE = "end_longitude";
    public static final String KEY_END_LATITUDE = "end_latitude";

    public interface OnStartNavigationListener {
        void onJumpToNavigator(Bundle configParams);

        void onJumpToDownloader();
    }

    private static final BaiduNaviManager instance = new BaiduNaviManager();

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    /** Reports engineInitStart, then engineInitSuccess, then a refused key check (a non-zero status). */
    public void initEngine(Activity activity, String sdcardRoot,
            BNaviEngineManager.NaviEngineInitListener initListener,
            LBSAuthManagerListener authListener) {
        initListener.engineInitStart();
        initListener.engineInitSuccess();
        authListener.onAuthResult(-1, "no key server");
    }

    /**
     * Hands the start and end points on to onJumpToNavigator. The route-plan options
     * (preference, realGps, strategy) are not used.
     */
    public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int preference,
            boolean realGps, int strategy, OnStartNavigationListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_START_NAME, start.getName());
        bundle.putDouble(KEY_START_LONGITUDE, start.getLongitude());
        bundle.putDouble(KEY_START_LATITUDE, start.getLatitude());
        bundle.putString(KEY_END_NAME, end.getName());
        bundle.putDouble(KEY_END_LONGITUDE, end.getLongitude());
        bundle.putDouble(KEY_END_LATITUDE, end.getLatitude());
        listener.onJumpToNavigator(bundle);
    }
}
