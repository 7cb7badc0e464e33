/*
 * Lists resorts of one classification in a chosen city, fetched ten at a time from a remote
 * endpoint into a pull-to-refresh list, and lets the user sort and filter what has been loaded.
 * search() appends each page to two lists: pes, which the shared adapter shows, and pes_backup,
 * which keeps every loaded item in load order so filters can rebuild pes. The handler then sets
 * whether more pages can be pulled and ends the refresh animation. A one-shot location listener
 * stores the device position in GlobalData for the nearest-first sort and for the map screen.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.util.common.StringUtils;
import com.pelrenor.app.R;
import com.pelrenor.app.activity.MapMultiOnlineActivity;
import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.base.widget.ListViewXML;
import com.pelrenor.app.bestnew.models.CityResortItem;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.util.StringUtil;
import com.pelrenor.app.util.Utils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityResortActivity extends BaseActivity implements
		View.OnKeyListener, AdapterView.OnItemClickListener, ListViewXML.IXListViewListener {

	private ImageView left_btn;
	private TextView title_text;
	private ListViewXML ll_search_listview;

	private Spinner dropdown_menu_sort;
	private Spinner dropdown_menu_filter;
	private Button dropdown_button_city;
	private Button dropdown_button_distribute;

	private String classification = "";
	private String defaultCityId;
	private String defaultCityName;

	private CityResortItemAdapter adapter;
	/**
	 * Estimated from page sizes, not sent by the server: it is one past pageIndex only after a
	 * full page.
	 */
	private int totalPage = 1;
	private int pageIndex = 1;
	private List<CityResortItem> pes;
	/**
	 * Holds every loaded item, unfiltered; filter() rebuilds pes from it.
	 */
	private List<CityResortItem> pes_backup;
	/**
	 * True while a next page is being fetched, so onSuccess appends instead of clearing; the
	 * handler resets it only when pes is non-empty.
	 */
	private boolean isLoadMore;
	/**
	 * Static and cleared after the first fix, so onDestroy can tell whether the client is still
	 * running.
	 */
	public static BDLocationListener locationListener = null;

	/**
	 * Runs after each page, and after a reply that is no list. The adapter already holds pes, so
	 * setPes here passes the same list again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (pes.size() > 0) {
				adapter.setPes(pes);
				adapter.notifyDataSetChanged();
				isLoadMore = false;
			}

			// After a short page totalPage equals pageIndex, so pulling for more is turned off;
			// after a full page it stays on.
			if (pageIndex == totalPage) {
				ll_search_listview.setPullLoadEnable(false);
			} else {
				ll_search_listview.setPullLoadEnable(true);
			}

			ll_search_listview.setXListViewListener(CityResortActivity.this);
			ll_search_listview.setOnItemClickListener(CityResortActivity.this);
			refreshStop();
		}
	};

	@Override
	protected void initTitleBar() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_city_resort);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		ll_search_listview = (ListViewXML) findViewById(R.id.ll_search_listview);

		dropdown_button_city = (Button) this.findViewById(R.id.dropdown_button_city);
		dropdown_button_distribute = (Button) this.findViewById(R.id.dropdown_button_distribute);

		dropdown_menu_sort = (Spinner) findViewById(R.id.dropdown_menu0);
		// The spinner starts on entry 0, so the list is first shown in server order even though
		// the label says rating.
		data_list_sort = new ArrayList<String>();
		data_list_sort.add("评级");
		data_list_sort.add("离我最近");
		data_list_sort.add("不限");
		arr_adapter_sort = new ArrayAdapter<String>(this,
				R.layout.my_spinner, data_list_sort);
		arr_adapter_sort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdown_menu_sort.setAdapter(arr_adapter_sort);
		dropdown_menu_sort.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
		
		
		dropdown_menu_filter = (Spinner) findViewById(R.id.dropdown_menu1);
		data_list_filter = new ArrayList<String>();
		data_list_filter.add("其它");
		data_list_filter.add("度假胜地");
		data_list_filter.add("现代游乐");
		data_list_filter.add("历史人文");
		data_list_filter.add("自然景观");
		data_list_filter.add("不限");
		arr_adapter_filter = new ArrayAdapter<String>(this,
				R.layout.my_spinner, data_list_filter);
		arr_adapter_filter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropdown_menu_filter.setAdapter(arr_adapter_filter);
		dropdown_menu_filter.setOnItemSelectedListener(new SpinnerXMLSelectedListener());
	}
	
	
	/**
	 * Must run after locationListener is assigned, or a null listener is registered. Coordinates
	 * are requested as bd09ll, the system that LatLng and DistanceUtil in sort() work in.
	 */
	private void getLoc() {
		GlobalData.locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setProdName("pelrenor_nav_location_to_resort");
		// Fixes repeat every 5000 ms, but the listener stops the client after the first one.
		option.setScanSpan(5000);
		GlobalData.locationClient.setLocOption(option);
		GlobalData.locationClient.start();
		GlobalData.locationClient.requestLocation();
	}

	@Override
	protected void initData() {
		Intent intent = this.getIntent();
		classification = intent.getStringExtra("classification");
		title_text.setText(classification);

		defaultCityId = SystemConst
				.DEFAULT_CITY_OF_CLASSIFICATION(classification);
		defaultCityName = SystemConst
				.DEFAULT_CITY_NAME_OF_CLASSIFICATION(classification);

		// A classification with no default city falls back to city id 35.
		if (StringUtils.isEmpty(defaultCityId)) {
			defaultCityId = "35";
			defaultCityName = "武汉";
		}

		dropdown_button_city.setText(defaultCityName);

		if (pes == null) {
			pes = new ArrayList<CityResortItem>();
			pes_backup = new ArrayList<CityResortItem>();
		}

		adapter = new CityResortItemAdapter(this, pes);
		ll_search_listview.setAdapter(adapter);
		ll_search_listview.setOnItemClickListener(this);
		ll_search_listview.setXListViewListener(this);

		// The first page is requested before location starts, so the list does not wait for a fix.
		search();
		
		
		// After the first non-null fix, the listener stops the client and clears itself. If no fix
		// ever arrived, onDestroy does both.
		locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					GlobalData.latitude = location.getLatitude();
					GlobalData.longitude = location.getLongitude();
					GlobalData.locationClient.stop();
                    GlobalData.locationClient.unRegisterLocationListener(locationListener);
                    
                    
                    locationListener = null;
				}
			}
		};
		getLoc();
	}

	@Override
	protected void initEvent() {
		left_btn.setOnClickListener(this);
		dropdown_button_city.setOnClickListener(this);
		dropdown_button_distribute.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			UsualAffect.exitAct(this);
			break;
		case R.id.dropdown_button_city:
			Bundle bundle = new Bundle();
			bundle.putString("classification", classification);
			forward(ChooseCityActivity.class, bundle);
			break;
		case R.id.dropdown_button_distribute:
			// The map screen is only opened once at least one resort is loaded; it receives the
			// list as currently filtered and sorted.
			if (pes.size() > 0) {
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("attractions", (Serializable) pes);
				UsualAffect.forward(this, MapMultiOnlineActivity.class, bundle2);
			}
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationListener != null) {
			GlobalData.locationClient.stop();
			GlobalData.locationClient.unRegisterLocationListener(locationListener);
			locationListener = null;
		}
	}

	@Override
	public void onRefresh() {
		// pageIndex goes back to 1 so totalPage is recomputed from the first page.
		pes.clear();
		pageIndex = 1;
		search();
	}

	@Override
	public void onLoadMore() {
		// Only advances when a later page may exist; otherwise the current page is requested
		// again.
		if (totalPage > pageIndex) {
			pageIndex++;
			isLoadMore = true;
			showToast("加载更多！");
		}
		search();
	}

	private void refreshStop() {
		ll_search_listview.stopRefresh();
		ll_search_listview.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String refreshDate = format.format(new Date());
		ll_search_listview.setRefreshTime(refreshDate);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include a header row, so position p maps to pes[p - 1]; anything past the
		// last item is the footer and loads more.
		if (position >= pes.size() + 1) {
			onLoadMore();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("resortid", pes.get(position - 1).getItemId());
			// Bundle keeps one value per key, so this long replaces the string above; a
			// non-numeric id throws NumberFormatException here.
			bundle.putLong("resortid", Long.valueOf(pes.get(position - 1).getItemId()));
			UsualAffect.forward(this, SearchResortDetailActivity.class, bundle);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Both values must be set; they are cleared after use so a later restart without a new
		// choice does not reload.
		if (!StringUtil.isEmpty(mApp.chooseCountryOrCityId) && !StringUtil.isEmpty(mApp.chooseCountryOrCityName)) {
			defaultCityId = mApp.chooseCountryOrCityId;
			defaultCityName = mApp.chooseCountryOrCityName;
			mApp.chooseCountryOrCityId = null;
			mApp.chooseCountryOrCityName = null;
			dropdown_button_city.setText(defaultCityName);
			// The next reply is not a load-more, so onSuccess replaces both lists with the new
			// city's first page.
			pageIndex = 1;
			search();
		}
	}
	
	private List<String> data_list_sort;
	private List<String> data_list_filter;
	
	private ArrayAdapter<String> arr_adapter_sort;
	private ArrayAdapter<String> arr_adapter_filter;
	
	/**
	 * Each spinner calls its listener once when first laid out; these flags drop that call so no
	 * sort or filter runs at start.
	 */
	private boolean isFirstCallOfSelectSort = true;
	private boolean isFirstCallOfSelectFilter = true;

	class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {  
		  
        public void onItemSelected(AdapterView<?> parent, View view, int position,  
                long id) {  
        	// The first call comes from setting up the spinner, not from the user
        	if (parent == dropdown_menu_sort) {
        		if (isFirstCallOfSelectSort) {
        			isFirstCallOfSelectSort = false;
        		} else {
        			String str = "你选择的排序方式：" + arr_adapter_sort.getItem(position);
            		
            		// Sorts in place and only the loaded items; the server is not asked again.
            		sort(arr_adapter_sort.getItem(position));
                	adapter.notifyDataSetChanged();
        		}
           	} else if (parent == dropdown_menu_filter) {
           		if (isFirstCallOfSelectFilter) {
           			isFirstCallOfSelectFilter = false;
        		} else {
        			String str = "你选择的过滤方式：" + arr_adapter_filter.getItem(position);
            		
            		filter(arr_adapter_filter.getItem(position));
                	adapter.notifyDataSetChanged();
        		}
        	}
        }  
  
        public void onNothingSelected(AdapterView<?> arg0) {  
        }  
    } 
	
	private void filter(String filterMethod) {
		
		// A label id of "0" means no filter; other ids are matched against each item's label list.
		String labelId = SystemConst.CITY_RESORT_FILTER_METHOD_NUMBER_FROM_STR(filterMethod);
		
		// Restoring from pes_backup drops any earlier sort, since the backup keeps load order, and
		// lets one filter replace another instead of narrowing it.
		if (labelId.equalsIgnoreCase("0")) {
			pes.clear();
			for (CityResortItem one : pes_backup) {
				pes.add(one);
			}
		} else {
			pes.clear();
			for (CityResortItem one : pes_backup) {
				if (one.getLabels().size() > 0 && one.getLabels().contains(labelId)) {
					pes.add(one);
				}
			}
		}
	}
	
	private void sort(String sortMethod) {
		
		// Ascending, so the lowest grade comes first; grades 3, 5, 4 become 3, 4, 5.
		if ("评级".equalsIgnoreCase(sortMethod)) {
			Collections.sort(pes, new Comparator<CityResortItem>() {
				@Override
				public int compare(CityResortItem lhs, CityResortItem rhs) {
					if (lhs.getGrade() < rhs.getGrade()) {
						return -1;
					} else if (lhs.getGrade() > rhs.getGrade()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		} else if ("离我最近".equalsIgnoreCase(sortMethod)) {
			// A zero coordinate means no fix has arrived yet; the list is left as it was.
			if (Utils.isEqualZero(GlobalData.longitude) || Utils.isEqualZero(GlobalData.latitude)) {
				Toast.makeText(this, R.string.msg_code_locating_uncomplete, Toast.LENGTH_LONG).show();
				return;
			} else {
				LatLng pt0 = new LatLng(GlobalData.latitude, GlobalData.longitude);
				
				for (int i = 0; i < pes.size(); i++) {
					CityResortItem one = pes.get(i);
					LatLng pt1 = new LatLng(one.getLatitude(), one.getLongitude());
					
					// The distance is stored on each item so the comparator below reads it instead
					// of recomputing.
					one.setDistance(DistanceUtil.getDistance(pt0, pt1));
				}
				
				Collections.sort(pes, new Comparator<CityResortItem>() {
					@Override
					public int compare(CityResortItem lhs, CityResortItem rhs) {
						if (lhs.getDistance() < rhs.getDistance()) {
							return -1;
						} else if (lhs.getDistance() > rhs.getDistance()) {
							return 1;
						} else {
							return 0;
						}
					}
				});
			}
		} else if ("不限".equalsIgnoreCase(sortMethod)) {
			Collections.sort(pes, new Comparator<CityResortItem>() {
				@Override
				public int compare(CityResortItem lhs, CityResortItem rhs) {
					// Compares the ids as strings, so "10" sorts before "9".
					return lhs.getItemId().compareTo(rhs.getItemId());
				}
			});
		}
	}

	private void search() {
		RequestParams param = new RequestParams();
		param.put("areaid", defaultCityId);
		param.put("itemclass", String.valueOf(1));
		// pageSize must stay 10 to match the full-page test in onSuccess.
		param.put("pageNum", pageIndex + "");
		param.put("pageSize", "10");

		RequstClient.get("http://203.0.113.10:8080/pelrenor/resort/class?", param,
				new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								Log.e("nxw", data);
								try {
									if (pes == null) {
										pes = new ArrayList<CityResortItem>();
										pes_backup = new ArrayList<CityResortItem>();
									} else if (!isLoadMore) {
										pes.clear();
										pes_backup.clear();
									}
									JSONArray jArray = new JSONArray(data);
									// A full page means there may be another.
									totalPage = (jArray.length() == 10) ? pageIndex + 1 : pageIndex;
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject o = jArray.getJSONObject(i);
										CityResortItem p = CityResortItem.initWithAttributes(o);
										// New items are appended unsorted and unfiltered, whatever
										// the spinners show.
										pes.add(p);
										pes_backup.add(p);
									}
									adapter.setPes(pes);
									adapter.notifyDataSetChanged();
									
									mHandler.sendEmptyMessage(0);
								} catch (Exception e) {
									e.printStackTrace();
									// A reply that is no list still ends the refresh, and the list
									// shows what is left of it.
									adapter.notifyDataSetChanged();
									mHandler.sendEmptyMessage(0);
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								Toast.makeText(mAct, "error=" + error, Toast.LENGTH_SHORT).show();
								// The handler is not messaged here, so the pull-load state and
								// isLoadMore stay as they were.
								refreshStop();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}
}
