/*
 * Serves as the process-wide Application. onCreate stores itself in a static for getInstance,
 * resets the cached DAO session, and registers lifecycle callbacks that add each created activity
 * to ActivityStackControlUtil and remove it when it is destroyed. Public fields hold state shared
 * across screens: screen size, the member's profile and counters, and the tab host and map
 * fragments. getDaoSession opens the greenDAO database on its first call and caches one session in
 * a static field.
 */
package com.pelrenor.app.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.SupportMapFragment;
import com.pelrenor.app.base.db.DaoMaster;
import com.pelrenor.app.base.db.DaoSession;
import com.pelrenor.app.base.ui.FragmentTabHost;
import com.pelrenor.app.base.ui.login.UserInfo;
import com.pelrenor.app.base.widget.ActivityStackControlUtil;
import com.pelrenor.app.bestnew.activity.GatherPageFragment;
import com.pelrenor.app.common.EtApplication;

/**
 * 程序的Application（清单中声明），各界面共用的数据放在这里。
 * 登录状态用EtApplication的静态isLogin，这里不另设。
 */
public class MyApplication extends EtApplication {

	/** greenDAO的数据库文件，与common.SqliteDBHandle的"pelrenor"分开 */
	private static final String DAO_DB_NAME = "pelrenor_dao";

	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static MyApplication instance;
	private static DaoSession daoSession;

	/**
	 * These fields start at 0 and are not filled in this class.
	 */
	public int screen_width;
	public int screen_height;

	public UserInfo userInfo;
	public boolean isBind;
	public int coupcount;
	public int favoritecount;
	public int ordercount;
	public int addresscount;

	public FragmentTabHost mTabHost;
	public GatherPageFragment mGatherPageFragment;
	/** 导游页、集合页的地图，切换标签时移出屏幕而不销毁 */
	public SupportMapFragment mBaiduMapViewOfTourGuide;
	public SupportMapFragment mBaiduMapViewOfGather;

	/** ChooseCityActivity选中的国家或城市 */
	public String chooseCountryOrCityId;
	public String chooseCountryOrCityName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 会话属于当前这个Application，新的Application重新打开
		daoSession = null;
		// 记录所有存活的Activity，供AppManager退出程序
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Activities are recorded in creation order, and a repeated add of the same
				// activity is ignored by the list.
				ActivityStackControlUtil.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Removal on destroy keeps finished activities out of the exit list.
				ActivityStackControlUtil.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * greenDAO会话，第一次调用时建立，之后一直复用
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			// The application context is passed so the helper does not hold on to whichever
			// activity made the first call.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
					context.getApplicationContext(), DAO_DB_NAME, null);
			// getWritableDatabase creates the file and tables on first use. With DevOpenHelper, a
			// schema version change drops every table and rebuilds it empty.
			daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		}
		return daoSession;
	}
}
