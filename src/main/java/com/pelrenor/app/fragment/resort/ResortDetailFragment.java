/*
 * Shows one resort's details, loaded from the server by the "resortid" argument, and handles the
 * actions on that page: buy, share, collect, call, view map, navigate and offline download.
 * Background threads and callbacks never touch views directly; they post numbered messages to
 * `handler`, which updates the screen on the main thread. A detail reply fills `centX`, `centY`,
 * `cityid` and `icon`, and the map, navigate and download actions read those fields. The offline
 * download runs in two stages: the city offline map reports 0–50%, then `DownloadTask` stores the
 * resort and its attractions and reports 50% onward.
 */
package com.pelrenor.app.fragment.resort;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BNaviPoint.CoordinateType;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.BaiduNaviManager.OnStartNavigationListener;
import com.pelrenor.app.R;
import com.pelrenor.app.activity.BNavigatorActivity;
import com.pelrenor.app.activity.MapOnlineActivity;
import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.ImageCache;
import com.pelrenor.app.common.ImageFetcher;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.pojos.Resort;
import com.pelrenor.app.util.ArrayUtil;
import com.pelrenor.app.util.StringUtil;
import com.pelrenor.app.util.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景区详细
 */
public class ResortDetailFragment extends Fragment {

	private TextView resort_name, resort_en_name, resort_pj_fs, ticketPrice,
			discountprice, address, introduce, telephone, worktime, navigate;
	private TextView tv_introduce_short;
	private TextView tv_introduce_long;

	private ImageView viewmap, download, iv_more_up, iv_more_down;

	private TextView buy;
	private Button share, collect;

	private View view;
	public static final String TAG = "ResortDetailFragment";

	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Index of the carousel page to show next. The carousel thread reads and advances it, and the
	 * page-change listener sets it on a manual swipe, so it is atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Set to false while a finger is down or moving on the pager, which pauses the carousel. Set
	 * back to true on release.
	 */
	private boolean isContinue = true;
	// 轮播线程; 视图销毁时置空, 线程随之结束
	private volatile Thread carousel;
	/**
	 * Latitude (`centX`) and longitude (`centY`) from the detail reply. They stay empty until that
	 * reply is parsed, and every map, navigate and download action sends message 112 while either
	 * is empty.
	 */
	private String centX = "", centY = "";
	/**
	 * City id from "bd_cityid", used to look up and start the offline map download.
	 */
	private int cityid = 0;

	// 景区id
	private long resortid;
	/**
	 * Icon URL from the detail reply. `DownloadTask` downloads it and stores the result on the
	 * saved resort.
	 */
	private String icon = "";

	private ProgressDialog progressDialog;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	/**
	 * 缓存目录
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Thumbnail size passed to the `ImageFetcher` for the carousel images. The memory cache
		// below is capped at a quarter of the percentage-based budget.
		mImageThumbSize = 300;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);

		mImageFetcher.addImageCache(getActivity().getFragmentManager(),
				cacheParams);
		// Offline map callbacks drive the first half of the download progress. The listener is
		// registered before any download can be started from the download button.
		offlineMap = new MKOfflineMap();
		offlineMap.init(new MKOfflineMapListener() {

			@Override
			public void onGetOfflineMapState(int type, int state) {
				switch (type) {

				// Offline map progress `ratio` runs from 0 to 100 and is halved for the dialog, so
				// 60 shows as 30%. When the map reaches 100, the data stage starts and reports the
				// remaining half.
				case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
					MKOLUpdateElement element = offlineMap
							.getUpdateInfo(state);
					Message msg = Message.obtain();
					msg.obj = String.valueOf(element.ratio/2);
					msg.what = 119;
					handler.sendMessage(msg);
					if (element.ratio == 100) {
						DownloadTask downloadTask = new DownloadTask(
								getActivity());
						downloadTask.execute();
					}
				}
					break;

				case MKOfflineMap.TYPE_NEW_OFFLINE:
					Log.d("OfflineDemo", String.format("add offlinemap num:%d",
							state));
					break;

				default:
					break;
				}

			}
		});
		view = inflater
				.inflate(R.layout.fragment_resort_detail, container, false);
		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 同返回键
				getActivity().onBackPressed();
			}
		});
		share = (Button) view.findViewById(R.id.share);
		collect = (Button) view.findViewById(R.id.collect);
		// Every server request and database lookup on this page keys on this id.
		resortid = getArguments().getLong("resortid");
		resort_name = (TextView) view.findViewById(R.id.resort_name);

		resort_en_name = (TextView) view.findViewById(R.id.resort_en_name);
		resort_pj_fs = (TextView) view.findViewById(R.id.resort_pj_fs);
		ticketPrice = (TextView) view.findViewById(R.id.price);
		discountprice = (TextView) view.findViewById(R.id.discountprice);
		buy = (TextView) view.findViewById(R.id.buy);
		download = (ImageView) view.findViewById(R.id.download);
		viewmap = (ImageView) view.findViewById(R.id.viewmap);
		telephone = (TextView) view.findViewById(R.id.telephone);
		address = (TextView) view.findViewById(R.id.address);
		navigate = (TextView) view.findViewById(R.id.navigate_text);
		worktime = (TextView) view.findViewById(R.id.worktime);

		iv_more_down = (ImageView) view.findViewById(R.id.iv_more_down);
		iv_more_up = (ImageView) view.findViewById(R.id.iv_more_up);
		// The two arrows swap the short and long introduction views, so exactly one text and one
		// arrow are visible after each click.
		iv_more_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_introduce_short.setVisibility(View.GONE);
				tv_introduce_long.setVisibility(View.VISIBLE);

				iv_more_up.setVisibility(View.VISIBLE);
				iv_more_down.setVisibility(View.GONE);

			}
		});
		iv_more_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_introduce_short.setVisibility(View.VISIBLE);
				tv_introduce_long.setVisibility(View.GONE);

				iv_more_up.setVisibility(View.GONE);
				iv_more_down.setVisibility(View.VISIBLE);

			}
		});

		tv_introduce_short = (TextView) view.findViewById(R.id.introduce_short);
		tv_introduce_long = (TextView) view.findViewById(R.id.introduce_long);

		FrameLayout fl_introduce=(FrameLayout)view.findViewById(R.id.fl_introduce);
		ViewTreeObserver vto = fl_introduce.getViewTreeObserver();
		// Runs on each pre-draw, when both introduction views have measured heights. The `isInit`
		// guard makes the comparison happen only once. Returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				if (!isInit) {
					if (mesureDescription(tv_introduce_short,
							tv_introduce_long)) {
						iv_more_down.setVisibility(View.GONE);
						iv_more_up.setVisibility(View.VISIBLE);
					} else {
						iv_more_down.setVisibility(View.VISIBLE);
						iv_more_up.setVisibility(View.GONE);
					}
					isInit = true;

				}

				return true;
			}
		});

		ImageView iv_resort_bzxxnr=(ImageView)view.findViewById(R.id.resort_bzxxnr);
		iv_resort_bzxxnr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "标注信息服务即将推出！", Toast.LENGTH_LONG).show();
				
			}
		});
		
		
		buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openPay();
			}
		});
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();

			}
		});
		collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收藏需要用户id, 未登录时先提示登录
				if (!EtApplication.isLogin()) {
					Toast.makeText(getActivity(), R.string.msg_code_login_before_gather,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The request runs off the main thread. The reply goes back as message 30, which
				// shows the server's "message" text. If an exception is thrown, nothing is posted
				// and no toast appears.
				new Thread() {
					public void run() {
						super.run();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("resortid", resortid);
							jsonObject
									.put("userid",
											((EtApplication) getActivity()
													.getApplication())
													.getUserid());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							JSONObject result = HttpClientManager
									.httpPost(
											"http://203.0.113.10:8080/pelrenor/collect",
											jsonObject);

							Message msg = Message.obtain();
							msg.obj = result;
							msg.what = 30;
							handler.sendMessage(msg);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();

			}
		});
		// If the database already returns a positive value for this resort, the download icon
		// starts in its finished state.
		DBHelper dbHelper = new DBHelper(getActivity()
				.getApplicationContext());
		if (dbHelper.getResortByid(resortid) > 0) {
			download.setBackgroundResource(R.drawable.download_data_success);
		}
		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With coordinates known, the dialog opens first because later progress messages
				// (119) update its text.
				if (!StringUtil.isEmpty(centX) && !StringUtil.isEmpty(centY)) {
					progressDialog = ProgressDialog.show(getActivity(), null,
							"正在下载中，请勿退出......");
					// If the city map is already fully downloaded, the map stage is skipped and
					// the data stage starts at 50%.
					MKOLUpdateElement update = offlineMap.getUpdateInfo(cityid);
					if(update!=null&&update.ratio==100){
						progressDialog.setMessage("正在下载中，请勿退出(50%)");
						DownloadTask downloadTask = new DownloadTask(
								getActivity());
						downloadTask.execute();
					}else{
						// When `start` returns false, the map stage is skipped and the data
						// download runs directly. When it returns true, the offline map listener
						// starts the data stage at 100%.
						boolean flag = offlineMap.start(cityid);
						if (!flag) {
							DownloadTask downloadTask = new DownloadTask(
									getActivity());
							downloadTask.execute();
						}
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 112;
					handler.sendMessage(msg);
				}

			}
		});
		telephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials whatever text the telephone view currently shows, which is the "telephone"
				// field once the detail reply is parsed.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + ResortDetailFragment.this.telephone.getText()));
				startActivity(intent);

			}
		});
		navigate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated taps within the `isFastClick` window are ignored, so a second location
				// request or navigator launch is not queued.
				if (Utils.isFastClick()) {
					return;
				}
				if (StringUtil.isEmpty(centX) || StringUtil.isEmpty(centY)) {
					Message msg = Message.obtain();
					msg.what = 112;
					handler.sendMessage(msg);
					return;

				} else {
					getLoc();
				}

			}
		});

		viewmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(centX) || StringUtil.isEmpty(centY)) {
					Message msg = Message.obtain();
					msg.what = 112;
					handler.sendMessage(msg);
					return;
				} else {
					// Fetches the attraction list off the main thread and posts it as message 20,
					// which opens the online map. A null reply or a bad entry throws
					// `JSONException`; it is only printed, so the map does not open.
					new Thread() {
						public void run() {
							super.run();
							String areaJson = HttpClientManager
									.httpGet("http://203.0.113.10:8080/pelrenor/attractions/"
											+ resortid);

							List<Attractions> AttractionList = new ArrayList<Attractions>();
							try {
								if (areaJson == null) {
									throw new JSONException("no reply");
								}
								JSONArray areaArray = new JSONArray(areaJson);
								for (int i = 0; i < areaArray.length(); i++) {
									JSONObject object = areaArray
											.getJSONObject(i);
									Attractions attra = new Attractions();
									attra.setName(object.getString("name"));
									attra.setLongitude(object
											.getString("longitude"));
									attra.setLatitude(object
											.getString("latitude"));
									attra.setSoundurl(object
											.getString("soundurl"));
									attra.setType(object.getInt("type"));
									AttractionList.add(attra);
								}
								Message msg = Message.obtain();
								msg.obj = AttractionList;
								msg.what = 20;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

			}
		});

		// Starts loading the detail as soon as the view is built. Message 1 carries the reply, or
		// null, to the handler.
		new Thread() {
			public void run() {
				super.run();
				JSONObject jsonObject = HttpClientManager
						.get("http://203.0.113.10:8080/pelrenor/resort/detail/" + resortid);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
		}.start();

		// One-shot listener used by `getLoc`. It stores the first location only if the global
		// coordinates are still zero, then opens the navigator.
		locationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {

				if (location != null) {
					if (Utils.isEqualZero(GlobalData.longitude)
							|| Utils.isEqualZero(GlobalData.latitude)) {
						GlobalData.longitude = location.getLongitude();
						GlobalData.latitude = location.getLatitude();
						openNavigator();
					}

					// Unregistering after any non-null location stops repeated navigator launches
					// from later location updates. A null location leaves the listener registered.
					GlobalData.locationClient
							.unRegisterLocationListener(locationListener);
				}

			}
		};
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 结束轮播; 视图重建时重新加载详细, 轮播随之重新开始
		carousel = null;
		// 下载的进度框随页面关闭, 之后的进度和完成消息不再作用于它
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the resort data published to `GlobalData` when the detail was parsed, so later
		// screens do not see this resort.
		GlobalData.isFisrtTabInDetailPage = false;
		GlobalData.resortid = -1;
		GlobalData.centX = "";
		GlobalData.centY = "";
	}

	/**
	 * Saves the resort, its attractions with their sound files, and its route map to the local
	 * database. It sends progress messages 119 while running and message 115 when done.
	 */
	class DownloadTask extends AsyncTask<Void, Integer, Integer> {

		private Context context;
		private DBHelper dbHelper;

		public DownloadTask(Context context) {
			super();
			this.context = context;
			dbHelper = new DBHelper(context);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs only when the database reports this resort as absent. A repeated download does
			// nothing and finishes straight away.
			if (dbHelper.getResortByid(resortid) == 0) {
				Resort resort = new Resort();
				resort.setId(resortid);
				resort.setName(resort_name.getText().toString());
				resort.setAddress(address.getText().toString());
				resort.setLongitude(centY);
				resort.setLatitude(centX);
				// The resort is added before the attractions are fetched. If parsing fails
				// partway, the resort stays stored with only the attractions saved before the
				// failure.
				resort.setIcon(HttpClientManager.downloadFile(icon));
				dbHelper.addResort(resort);
				String areaJson = HttpClientManager
						.httpGet("http://203.0.113.10:8080/pelrenor/attractions/" + resortid);
				if (!StringUtil.isEmpty(areaJson)) {
					try {
						JSONArray areaArray = new JSONArray(areaJson);
						int len=areaArray.length();
						for (int i = 0; i < areaArray.length(); i++) {
							JSONObject object = areaArray.getJSONObject(i);
							Attractions attra = new Attractions();
							attra.setName(object.getString("name"));
							attra.setLongitude(object.getString("longitude"));
							attra.setLatitude(object.getString("latitude"));
							attra.setSoundurl(HttpClientManager
									.downloadFile(object.getString("soundurl")));
							attra.setType(object.getInt("type"));
							attra.setId(object.getLong("id"));
							attra.setResortid(resortid);
							dbHelper.addAttractions(attra);
							Message msg = Message.obtain();
							// Maps attraction `i` of `len` into the range 50–99 with integer
							// division. For `len` = 4 this gives 50, 62, 75 and 87.
							msg.obj = String.valueOf(i*50/len+50);
							msg.what = 119;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 离线的导览路线图, 离线地图按resortid读取
				String mapJson = HttpClientManager
						.httpGet("http://203.0.113.10:8080/pelrenor/resort/lt_getMapFromApp?resortid=" + resortid);
				if (!StringUtil.isEmpty(mapJson)) {
					dbHelper.addLutuMap(String.valueOf(resortid), mapJson);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Closes the dialog opened by the download click. Message 115 then marks the download
			// icon as done.
			progressDialog.cancel();
			Message msg = Message.obtain();
			msg.what = 115;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 购买：进入订单页面
	 */
	protected void openPay() {
		showPay(new ResortPayFragment(), R.id.resort_content_frame);
	}

	/**
	 * 以本景区的参数、显示的优惠价和名称打开订单页面
	 */
	protected void showPay(Fragment fragment, int frameId) {
		// The price is the displayed discount text, including its currency prefix and suffix.
		// "areaid" and "areaname" are passed through from this fragment's own arguments.
		Bundle bundle = new Bundle();
		bundle.putLong("areaid", getArguments().getLong("areaid"));
		bundle.putLong("resortid", resortid);
		bundle.putString("areaname", getArguments().getString("areaname"));
		bundle.putString("price", discountprice.getText().toString());
		bundle.putString("title", resort_name.getText().toString());
		fragment.setArguments(bundle);
		// Added to the back stack, so pressing back returns to this detail page.
		getFragmentManager().beginTransaction().replace(frameId, fragment)
				.addToBackStack(null).commit();
	}

	private void showShare() {
		// The SDK is initialised on every share tap before the share dialog is configured and
		// shown.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setImageUrl("http://203.0.113.10:8080/image/ah.jpg");
		oks.setTitle(getString(R.string.share));
		oks.setText("欢迎使用鹿图语音播报");
		oks.setUrl("http://203.0.113.10:8080/image/pelrenor.apk");

		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * 打开百度自带的导航引擎
	 */
	private void openNavigator() {
		// Start and end points use coordinates of the same type. The start comes from the global
		// location and the end from this resort.
		BNaviPoint startPoint = new BNaviPoint(GlobalData.longitude,
				GlobalData.latitude, "当前位置", CoordinateType.BD09_MC);
		// `centY` holds the longitude and `centX` the latitude. `Double.valueOf` throws
		// `NumberFormatException` if either is not numeric.
		BNaviPoint endPoint = new BNaviPoint(Double.valueOf(centY),
				Double.valueOf(centX), address.getText().toString().trim(),
				CoordinateType.BD09_MC);

		BaiduNaviManager.getInstance().launchNavigator(getActivity(),
				startPoint, endPoint, 2,
				true, 1,
				new OnStartNavigationListener() {
					@Override
					public void onJumpToNavigator(Bundle configParams) {
						Intent intent = new Intent(getActivity(),
								BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader() {

					}
				});
	}

	public BDLocationListener locationListener = null;
	private boolean isInit = false;

	/**
	 * Compares the laid-out heights of the two introduction views and returns true when the long
	 * text is taller. Either way, it leaves only the short view visible.
	 */
	private boolean mesureDescription(TextView tv_introduce_short,
			TextView tv_introduce_long) {

		boolean isOverFlow = false;

		int shortHeight = tv_introduce_short.getHeight();

		int longHeight = tv_introduce_long.getHeight();

		if (longHeight > shortHeight) {
			tv_introduce_short.setVisibility(View.VISIBLE);
			tv_introduce_long.setVisibility(View.GONE);
			isOverFlow = true;

		} else {
			tv_introduce_short.setVisibility(View.VISIBLE);
			tv_introduce_long.setVisibility(View.GONE);
		}

		return isOverFlow;
	}

	private void getLoc() {
		// With no stored position, it registers the one-shot listener and requests a location, and
		// navigation starts from the listener. Otherwise it navigates at once.
		if (Utils.isEqualZero(GlobalData.longitude)
				|| Utils.isEqualZero(GlobalData.latitude)) {
			GlobalData.locationClient.registerLocationListener(locationListener);
			// The options are applied only to a client that was already running. It is stopped
			// first so that it restarts with high accuracy, GPS enabled and
			// `GlobalData.UPDATE_TIME` as the scan interval.
			if (GlobalData.locationClient.isStarted()) {
				GlobalData.locationClient.stop();

				LocationClientOption option = new LocationClientOption();
				option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式为高精度
				option.setOpenGps(true);
				option.setAddrType("all");
				option.setCoorType("bd09ll");
				option.setProdName("pelrenor_nav_location_to_resort");
				option.setScanSpan(GlobalData.UPDATE_TIME);
				GlobalData.locationClient.setLocOption(option);
			}

			// `start` runs whether or not the options were replaced. `requestLocation` then asks
			// for a fix that the listener receives.
			GlobalData.locationClient.start();
			GlobalData.locationClient.requestLocation();

		} else {
			openNavigator();
		}
	}

	private Handler handler = new Handler() {

		// Converts the introduction text character by character. 12288 becomes a space (32), and
		// every character strictly between 65280 and 65375 moves down by 65248, so 65281 becomes
		// 33.
		private String ToDBC(String input) {
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
			return new String(c);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 detail reply, 20 attraction list, 30 collect reply, 112 missing
			// coordinates, 115 download finished, 119 progress percent as a string.
			switch (msg.what) {
			// Opens the online map with the attraction list, the center coordinates and the resort
			// id as a string.
			case 20:
				List<Attractions> AttractionList = (List<Attractions>) msg.obj;
				Intent intent = new Intent(getActivity(), MapOnlineActivity.class);
				intent.putExtra("attractions", (Serializable) AttractionList);
				intent.putExtra("centx", centX);
				intent.putExtra("centy", centY);
				intent.putExtra("resortid", String.valueOf(resortid));
				startActivity(intent);
				break;
			case 115:
				download.setBackgroundResource(R.drawable.download_data_success);
				break;
			case 30:
				// A null reply is turned into a `JSONException` so that it takes the same silent
				// path as a reply without "message".
				JSONObject object = (JSONObject) msg.obj;
				try {
					// no reply, as httpPost gives for an error status
					if (object == null) {
						throw new JSONException("no reply");
					}
					String message = object.getString("message");
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 119:
				// `msg.obj` is already a percent string from either download stage, for example
				// "30" or "62".
				String ratio = (String) msg.obj;
				progressDialog.setMessage("正在下载中，请勿退出(" + ratio
						+ "%)");
				break;

			case 1:
				// Fields are read in order, so a missing or malformed key stops parsing there and
				// later views keep their layout text. The carousel is only built if parsing
				// reaches "resortImages".
				JSONObject jsonResult = (JSONObject) msg.obj;
				try {
					// no reply: HttpClientManager.get gives null for an error status or a failed request
					if (jsonResult == null) {
						throw new JSONException("no reply");
					}
					resort_name.setText(jsonResult.getString("name"));
					String english="";
					if(jsonResult.has("english")){
						String en=jsonResult.getString("english");
						if(!StringUtil.isEmpty(en)){
							english=en;
						}
					}

					resort_en_name.setText(english);
					// The pattern "0" rounds to a whole number, so "59.9" is shown as "￥ 60元". The
					// original price is struck through.
					DecimalFormat df = new DecimalFormat("0");
					ticketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					ticketPrice.setText("￥ "
							+ df.format(new Double(jsonResult
									.getString("ticketprice1").toString()))
							+ "元");
					discountprice.setText("￥ "
							+ df.format(new Double(jsonResult
									.getString("discountprice").toString()))
							+ "元");

					address.setText(jsonResult.getString("address"));
					// The same converted text goes into both views so that their heights can be
					// compared in `mesureDescription`.
					tv_introduce_short.setText(ToDBC(jsonResult
							.getString("introduce").toString()));
					tv_introduce_long.setText(ToDBC(jsonResult
							.getString("introduce").toString()));
					telephone.setText(jsonResult.getString("telephone"));
					worktime.setText(jsonResult.getString("worktime"));
					// The coordinates are published to `GlobalData` only when both are present,
					// and `onDestroy` clears them again.
					centX = jsonResult.getString("latitude");
					centY = jsonResult.getString("longitude");
					cityid = jsonResult.getInt("bd_cityid");

					icon = jsonResult.getString("icon");
					if (!StringUtil.isEmpty(centX) && !StringUtil.isEmpty(centY)) {
						GlobalData.isFisrtTabInDetailPage = true;
						GlobalData.resortid = resortid;
						GlobalData.centX = centX;
						GlobalData.centY = centY;
					}
					JSONArray array = jsonResult.getJSONArray("resortImages");
					if (ArrayUtil.isNotEmpty(array)) {
						advPager = (ViewPager) view.findViewById(R.id.adv_pager);
						ViewGroup group = (ViewGroup) view.findViewById(R.id.viewGroup);
						DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
						// The pager takes one third of the screen height, so a 1920-pixel screen
						// gives a 640-pixel pager.
						int heightPixels=mDisplayMetrics.heightPixels;
						int heigth=heightPixels/3;
						LayoutParams params=advPager.getLayoutParams();
						params.height=heigth;
						advPager.setLayoutParams(params);
						final List<View> advPics = new ArrayList<View>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject imgjson = array.getJSONObject(i);
							ImageView img = new ImageView(getActivity());
							img.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							img.setScaleType(ScaleType.FIT_XY);
							mImageFetcher.loadImage(imgjson.get("url"),
									img);
							advPics.add(img);
						}

						// 将点点加入到ViewGroup中
						LinearLayout.LayoutParams layout = null;
						// Adds one indicator dot per image to the group. The first dot starts
						// focused, matching page 0.
						imageViews = new ImageView[advPics.size()];

						for (int i = 0; i < advPics.size(); i++) {
							layout = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							imageView = new ImageView(getActivity());
							imageView.setLayoutParams(layout);
							imageViews[i] = imageView;
							if (i == 0) {//默认选中第一张图片
								imageViews[i]
										.setBackgroundResource(R.drawable.page_indicator_focused);
							} else {
								imageViews[i]
										.setBackgroundResource(R.drawable.page_indicator_unfocused);
							}

							group.addView(imageViews[i]);
						}
						advPager.setAdapter(new AdvAdapter(advPics));

						advPager.setOnPageChangeListener(new GuidePageChangeListener());
						// Returns false so the pager still handles the swipe itself. This listener
						// only toggles the pause flag.
						advPager.setOnTouchListener(new OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_MOVE:
									isContinue = false;
									break;
								case MotionEvent.ACTION_UP:
									isContinue = true;
									break;
								default:
									isContinue = true;
									break;
								}
								return false;
							}
						});
						// 开始轮播
						carousel = new Thread(new Runnable() {

							@Override
							public void run() {
								// The loop ends once `carousel` no longer refers to this thread,
								// as after `onDestroyView` sets it to null. The field is volatile
								// so this thread sees the change.
								while (carousel == Thread.currentThread()) {
									if (isContinue) {
										viewHandler.sendEmptyMessage(what.get());
										whatOption();
									}
								}
							}
						});
						carousel.start();

					}
				} catch (JSONException | NumberFormatException e) {
					// NumberFormatException: a price that is not a number.
					e.printStackTrace();
				}
				break;
			case 112:
				Toast.makeText(getActivity(),
						getString(R.string.tip_data_missing_error),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	// 轮播切换页面
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the pager may be changed. `msg.what` carries the
			// target page index from the carousel thread.
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	private MKOfflineMap offlineMap;

	/**
	 * 指引页面更改事件监听器
	 */
	private final class GuidePageChangeListener implements
			OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// Storing the selected page means the carousel continues from a manually swiped page
			// rather than from its own count.
			what.getAndSet(position);
			// Marks the selected page's dot as focused and every other dot as unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

		}

	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	private final class AdvAdapter extends PagerAdapter {

		private List<View> views = null;

		/**
		 * Keeps the prebuilt image views. Each page's view serves as its own key object.
		 */
		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The view added to the pager is returned as the key, which `isViewFromObject` matches
			// by identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returns null, so no pager state is saved. `restoreState` has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	public void whatOption() {
		// Advances to the next page and wraps past the last one. With 3 images the index runs 0,
		// 1, 2, 0.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			// Waits 5000 ms between page changes. An interrupt only ends the wait early.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

}
