/*
 * Lets the user pick a country or a city from server lists. The pick is handed back through
 * mApp.chooseCountryOrCityId and mApp.chooseCountryOrCityName before the screen exits. initData
 * loads the countries for the intent's "classification". When they arrive, the handler loads the
 * first country's cities, and tapping a country loads that country's cities. Cities come grouped
 * under "#" and A to Z and are flattened into cityList with a count per letter, which feeds the
 * section indexer, the pinned-header list and the letter bar. Network callbacks only post messages
 * to mHandler, which rebuilds the lists and exits.
 */
package com.pelrenor.app.bestnew.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.base.widget.sectindexlist.BladeView;
import com.pelrenor.app.base.widget.sectindexlist.CityListAdapter;
import com.pelrenor.app.base.widget.sectindexlist.MySectionIndexer;
import com.pelrenor.app.base.widget.sectindexlist.PinnedHeaderListView;
import com.pelrenor.app.bestnew.models.AreaItem;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity implements View.OnKeyListener,AdapterView.OnItemClickListener{
	/**
	 * Message codes for mHandler: city list ready, country list ready, and a country that returned
	 * no cities.
	 */
	protected static final int QUERY_CITY_FINISH = 12;
	protected static final int QUERY_COUNTRY_FINISH = 13;
	protected static final int QUERY_COUNTRY_HAS_NO_CITY = 14;
	protected static final String TAG = null;
	private ListView country_list_view;
	
	private ImageView left_btn;
	private TextView title_text;
	private ChooseCityCountryAdapter countryAdapter;
	private List<AreaItem> country_list;
	/**
	 * Stays true until the first city result is handled, so the automatic load of the first
	 * country never closes the screen.
	 */
	private boolean first = true;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Back clears both fields, so leaving this way reports no pick.
			mApp.chooseCountryOrCityId = null;
			mApp.chooseCountryOrCityName = null;
			UsualAffect.exitAct(this);
		break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The country list and the city list share this listener, and parent tells which one was
		// tapped.
		if (parent==country_list_view) {
			String countryId = country_list.get(position).getItemId();
			if (!StringUtils.isEmpty(countryId)) {
				searchCity(countryId,country_list.get(position).getName());
			}
			
		}else if (parent==mListView) {
			// Position is used directly as an index into cityList, the list the city adapter was
			// built from.
			String cityId = cityList.get(position).getItemId();
			// An entry with an empty id is ignored and the screen stays open.
			if (!StringUtils.isEmpty(cityId)) {
				mApp.chooseCountryOrCityId = cityId;
				mApp.chooseCountryOrCityName = cityList.get(position).getName();
				UsualAffect.exitAct(this);
			}
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void initTitleBar() {

	}
	@Override
	protected void initView() {
		// The layout must be set before any findViewById call; findView then wires the city list
		// and the letter bar.
		setContentView(R.layout.new_activity_choose_city);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		country_list_view = (ListView) findViewById(R.id.country_list_view);
		findView();
	}
	
	private String classification="";
	@Override
	protected void initData() {
		// The same value becomes the title and the filter sent with the country query.
		classification = getIntent().getStringExtra("classification");
		title_text.setText(classification);
		// The adapter holds this same list instance, so the clear and add calls in searchCountry
		// show up in the rows.
		country_list = new ArrayList<AreaItem>();
		countryAdapter = new ChooseCityCountryAdapter(this, country_list);
		country_list_view.setAdapter(countryAdapter);
		country_list_view.setOnItemClickListener(this);
		searchCountry();
	}

	@Override
	protected void initEvent() {
		left_btn.setOnClickListener(this);
	}
	
	private void searchCountry() {
		RequestParams param = new RequestParams();
		param.put("classification", classification);
		RequstClient.get("http://203.0.113.10:8080/pelrenor/area/lt_countryList", param,
				new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.e("city_list",content);
						try {
							JSONObject jsonObj = new JSONObject(content);
							// optInt gives 0 when "success" is missing, so such a reply counts as
							// unsuccessful.
							int success = jsonObj.optInt("success");
							if (success==1) {
								JSONArray countryArrObj = jsonObj.optJSONArray("data");
								if (countryArrObj!=null) {
									// The list is cleared only when a "data" array is present, so
									// a reply without one leaves the earlier countries shown.
									country_list.clear();
									for (int i = 0; i < countryArrObj.length(); i++) {
										JSONObject countryObj = countryArrObj.getJSONObject(i);
										AreaItem country = AreaItem.initWithAttributes(countryObj);
										country_list.add(country);
									}
								}
							}
							countryAdapter.setPes(country_list);
							countryAdapter.notifyDataSetChanged();
							// This is sent even when success is not 1, which is why the handler
							// checks the list size before loading cities.
							mHandler.sendEmptyMessage(QUERY_COUNTRY_FINISH);
							
						} catch (JSONException e) {
							// Malformed JSON is only logged: no message is posted, so no city load
							// follows.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
						Toast.makeText(mAct, "error=" + error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	
	/**
	 * countryId and countryName are final because the callback captures them and passes them on in
	 * the no-city message.
	 */
	private void searchCity(final String countryId, final String countryName) {
		RequestParams param = new RequestParams();
		param.put("countryId", countryId);
		RequstClient.get("http://203.0.113.10:8080/pelrenor/area/lt_cityList", param,
				new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct) {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.e("pelrenor",content);
						try {
							JSONObject jsonObj = new JSONObject(content);
							int success = jsonObj.optInt("success");
							if (success==1) {
								// Each result gets a fresh array with one count per section, 27 in
								// all.
								counts = new int[sections.length];
								cityList.clear();
								JSONObject dataObj = jsonObj.optJSONObject("data");
								// Sections are walked in fixed order, so cityList is grouped by
								// letter and counts[m] matches group m. For example, data {"A":[2
								// cities],"C":[1 city]} gives 3 cities, with counts A=2, C=1 and 0
								// for every other letter.
								for (int m = 0; m < sections.length; m++) {
									String key = sections[m];
									JSONArray arr = dataObj.optJSONArray(key);
									if (arr!=null) {
										for (int n = 0; n < arr.length(); n++) {
											JSONObject obj = arr.getJSONObject(n);
											AreaItem city = AreaItem.initWithAttributes(obj);
											cityList.add(city);
										}
										counts[m] = arr.length();
									}else {
										counts[m] = 0;
									}
								}
								// With no cities, the country itself becomes the answer, packed
								// into a JSONObject as the message payload.
								if (cityList.size()>0) {
									mHandler.sendEmptyMessage(QUERY_CITY_FINISH);
								}else {
									JSONObject obj = new JSONObject();
									obj.put("countryId", countryId);
									obj.put("countryName", countryName);
									Message msg = new Message();
									msg.what = QUERY_COUNTRY_HAS_NO_CITY;
									msg.obj = obj;
									mHandler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error, String content) {
						super.onFailure(error, content);
						Toast.makeText(mAct, "error=" + error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	/**
	 * Created during field initialisation on the thread that builds the activity, so messages run
	 * on that thread's looper and can touch the views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case QUERY_CITY_FINISH:
				// Indexer, adapter and pinned header are built again for each result, since each
				// country's cities come with their own counts.
				mIndexer = new MySectionIndexer(sections, counts);
				mAdapter = new CityListAdapter(cityList, mIndexer, getApplicationContext());
				mListView.setAdapter(mAdapter);
				mListView.setOnScrollListener(mAdapter);
				mListView.setPinnedHeaderView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.choose_city_list_group_item, mListView, false));
				// After any city list has been shown, a later country with no cities exits with
				// that country.
				first = false;
			break;
			case QUERY_COUNTRY_HAS_NO_CITY:
				// 首次加载时不退出，之后选择无城市的国家即直接返回该国家
				if (!first) {
					JSONObject obj = (JSONObject) msg.obj;
					mApp.chooseCountryOrCityId = obj.optString("countryId");
					mApp.chooseCountryOrCityName = obj.optString("countryName");
					UsualAffect.exitAct(ChooseCityActivity.this);
				}
				first = false;
				break;
				
			// On the initial load first is still true, so if the first country has no cities the
			// screen stays open on the country list.
			case QUERY_COUNTRY_FINISH:
				if (country_list.size()>0) {
					AreaItem country0 = country_list.get(0);
					searchCity(country0.getItemId(),country0.getName());
				}
			break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Its letters follow the same order as sections, so indexOf maps a letter to its section
	 * index; for example, "A" gives 1.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private CityListAdapter mAdapter;
	private PinnedHeaderListView mListView;
	private MySectionIndexer mIndexer;
	private List<AreaItem> cityList = new ArrayList<AreaItem>();
	private String[] sections = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private int[] counts;
	/**
	 * 初始化城市列表及字母索引栏，点击字母跳转到对应分组
	 */
	private void findView() {
		mListView = (PinnedHeaderListView) findViewById(R.id.mListView);
		BladeView mLetterListView = (BladeView) findViewById(R.id.mLetterListView);
		mLetterListView
				.setOnItemClickListener(new BladeView.OnItemClickListener() {

					@Override
					public void onItemClick(String s) {
						// No indexer until a country's cities have come: the bar then moves nothing.
						if (s != null && mIndexer != null) {
							int section = ALL_CHARACTER.indexOf(s);
							int position = mIndexer.getPositionForSection(section);
							Log.i(TAG, "s:" + s + ",section:" + section + ",position:"+ position);
							// -1 means the indexer found no row for that section, so the list does
							// not move.
							if (position != -1) {
								mListView.setSelection(position);
							}
						}
					}
				});
		// City taps go to the same onItemClick as country taps.
		mListView.setOnItemClickListener(this);
	}
	
}
