/*
 * Runs the splash screen that prepares shared app state and then hands off to the tabbed main
 * screen. onCreate records screen size on the application object, schedules dealLogin after a
 * fixed delay, initializes the map SDK, configures a shared location client and starts navigation
 * engine setup. dealLogin restores a saved login from preferences into the application, records
 * today's day of year and starts MainUserTabActivity. loadInfo fetches member details and fills
 * the application's user info, writing the day stored by dealLogin into account preferences.
 */
package com.pelrenor.app.bestnew.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.login.UserInfo;
import com.pelrenor.app.base.util.MyApplication;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.GlobalData;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	/** 闪屏时间 */
	private final int SPLASH_DISPLAY_LENGHT = 3000;

	protected SharedPreferences myPreferences;

	protected SharedPreferences userinfo;

	Handler handler = new Handler();

	/**
	 * Kept so onBackPressed can cancel the pending hand-off.
	 */
	private Runnable mRunnable;

	private boolean mIsEngineInitSuccess = false;

	/**
	 * Stays -1 until dealLogin runs; loadInfo writes it to preferences only once it has been set.
	 */
	private int curruntDay = -1;

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		@Override
		public void engineInitSuccess() {
			// 记录导航引擎初始化成功
			mIsEngineInitSuccess = true;
		}

		@Override
		public void engineInitStart() {
		}

		@Override
		public void engineInitFail() {
		}
	};

	private SharedPreferences.Editor editor;

	private SharedPreferences accountPreferences;

	private MyApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		// The application singleton is fetched once and then used to hold screen width and height
		// for other screens.
		if (mApp == null) {
			mApp = MyApplication.getInstance();
		}
		MyApplication.getDaoSession(LoadingActivity.this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mApp.screen_width = dm.widthPixels;
		mApp.screen_height = dm.heightPixels;

		Log.e("nxw", dm.widthPixels + "-" + dm.heightPixels);

		// Posting instead of calling directly gives the splash its display time; the runnable is
		// stored first so it can be removed later.
		handler.postDelayed(mRunnable = new Runnable() {
			@Override
			public void run() {
				dealLogin();
			}
		}, SPLASH_DISPLAY_LENGHT);

		// Map SDK setup errors are only printed, so the splash still proceeds to dealLogin.
		try {
			SDKInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 定位begin
		GlobalData.locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setProdName("pelrenor_nav_location");// 设置产品线名称
		option.setScanSpan(5000);// 设置定时定位的时间间隔
		GlobalData.locationClient.setLocOption(option);
		// 定位end
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						String result;
						if (0 != status) {
							result = "key校验失败, " + msg;
						}
					}
				});
	}

	/**
	 * Runs once after the splash delay, on the main thread via the handler.
	 */
	private void dealLogin() {
		getSharedPreferences("this is first", MODE_PRIVATE);
		
		SharedPreferences sp = getSharedPreferences(
				"saveUserNamePwd", MODE_PRIVATE);

		if (sp != null) {
			boolean isLogin = sp.getBoolean("login", false);
			if (isLogin) {
				String userName = sp.getString("username", "");
				String pwd = sp.getString("password", "");
				Long userId = sp.getLong("userid", -1L);
				String headImagePath = sp.getString("headImagePath", "");
				String nickName = sp.getString("nickname", "");
				EtApplication etApp = (EtApplication) LoadingActivity.this.getApplication();
				if (etApp != null) {
					// A missing user id reads as the default -1, so a login flag without a stored
					// id leaves the app logged out.
					if (userId >= 0) {
						EtApplication.setLogin(true);
						etApp.put("userid", userId);
						etApp.put("username", userName);
						etApp.put("password", pwd);
						etApp.put("headImagePath", headImagePath);
						etApp.put("nickname", nickName);
					}
				}
  			}
		}

		Intent intent = new Intent(LoadingActivity.this, MainUserTabActivity.class);

		accountPreferences = getSharedPreferences(
				"save_account", MODE_PRIVATE);

		accountPreferences.getBoolean("save", false);

		accountPreferences.getInt("day", -1);
		Calendar now = Calendar.getInstance();

		// Stored for loadInfo, which saves it under the day key after a successful fetch.
		curruntDay = now.get(Calendar.DAY_OF_YEAR);
		startActivity(intent);
		// Finishing removes the splash so back from the main screen does not return here.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Removing the callback stops dealLogin from launching the main screen after the user has
		// left.
		handler.removeCallbacks(mRunnable);
		UsualAffect.exitAct(LoadingActivity.this);
	}

	/**
	 * Posts the member id and, when the response status is 0, rebuilds MyApplication's user info
	 * and counters from the response.
	 */
	public void loadInfo(String id) {

		RequestParams par = new RequestParams();

		par.put("memberId", id);

		RequstClient.post("https://www.tourapp.example/app/member/memberInfo.jhtml",
				par,
				new LoadResponseLoginouthandler(LoadingActivity.this,
						new LoadDatahandler(LoadingActivity.this) {

							@Override
							public void onStart() {
								super.onStart();

							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								Log.e("nxw", data);
								try {
									JSONObject object = new JSONObject(data);
									int state = object.optInt("status");
									// Any nonzero status leaves the existing login state and user
									// info untouched.
									if (state == 0) {
										MyApplication mApp = MyApplication
												.getInstance();
										mApp.isLogin = true;
										mApp.userInfo = new UserInfo();
										mApp.userInfo.setId(id);
										JSONObject info = object
												.optJSONObject("data");
										double amount = info
												.optDouble("amount");
										double balance = info
												.optDouble("balance");
										String createDate = info
												.optString("createDate");

										int gender;
										if ("male".equals(info
												.optString("gender"))) {
											// Only the exact value male maps to 0; anything else,
											// including a missing gender, maps to 1.
											gender = 0;
										} else {
											gender = 1;
										}
										boolean isOut;
										if (info.optInt("isOut") == 1) {
											isOut = true;
										} else {
											isOut = false;
										}
										String petname = info.optString("name");
										String imagePath = info
												.optString("picture");
										int point = info.optInt("point");
										String userId = info
												.optString("username");
										String mobile = info
												.optString("mobile");
										String address = info
												.optString("address");

										String birthStr = info
												.optString("birth");
										String birth = null;
										if (birthStr == null
												|| birthStr.length() == 0) {

										} else {
											// Keeps only the first 10 characters, so a date-time
											// string is cut down to its date part.
											birth = birthStr.substring(0, 10);
											mApp.userInfo.setBirth(birth);
										}

										mApp.userInfo.setAmount(amount);
										mApp.userInfo.setBalance(balance);
										mApp.userInfo.setDate(createDate);
										mApp.userInfo.setGender(gender);
										mApp.userInfo.setOut(isOut);
										mApp.userInfo.setPetname(petname);
										mApp.userInfo.setImagePath(imagePath);
										mApp.userInfo.setPoint(point);
										mApp.userInfo.setUserId(userId);
										mApp.userInfo.setMobile(mobile);
										mApp.userInfo.setLocation(address);

										// The editor is created lazily and reused; it depends on
										// dealLogin having already assigned accountPreferences.
										if (editor == null
												&& accountPreferences != null) {
											editor = accountPreferences.edit();
										}

										if (curruntDay != -1) {
											editor.putInt("day", curruntDay);

											editor.commit();
										}

										// These counters sit at the top level of the response,
										// beside data rather than inside it.
										int addresscount = object
												.optInt("addresscount");
										String bindingstatus = object
												.optString("bindingstatus");
										boolean isBind = false;
										// Bound only when the status text matches the expected
										// value exactly; any other or missing value gives false.
										if ("已绑定".equals(bindingstatus)) {
											isBind = true;
										}
										int coupcount = object.optInt("coupcount");
										int favoritecount = object
												.optInt("favoritecount");
										int ordercount = object
												.optInt("ordercount");

										mApp.isBind = isBind;
										mApp.coupcount = coupcount;
										mApp.favoritecount = favoritecount;
										mApp.ordercount = ordercount;
										mApp.addresscount = addresscount;
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								Log.i("error", "error" + error);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));

	}
	
	// SD卡根目录路径，未挂载时返回null
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
}
