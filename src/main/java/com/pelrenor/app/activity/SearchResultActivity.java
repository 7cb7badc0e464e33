/*
 * Shows the resorts found online for a search key passed in the launching intent. onCreate sets up
 * a thumbnail fetcher with a cache and shows a progress dialog. It then starts a background thread
 * that requests a JSON array over HTTP and posts each element to the main-thread handler, which
 * appends the element to the adapter and refreshes the list. An empty array, a null reply or bad
 * JSON instead sends a message that only closes the dialog. Tapping a row opens the resort detail
 * screen with the search key and that row's id.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.ImageCache;
import com.pelrenor.app.common.ImageFetcher;
import com.pelrenor.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果的展示
 */
public class SearchResultActivity extends Activity {
	public static final String TAG = "SearchResultActivity";
	private ProgressDialog progressDialog;
	private long areaid;
	private String areaname;
	private String searchkey;
	private AreaDetailAdapter adapter;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Created during activity construction, so it runs on the main thread; the adapter list is
	 * only changed here. A message with what 0 just closes the dialog, and what 1 closes it and
	 * appends one resort object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progressDialog.cancel();
				break;
			case 1:
				progressDialog.cancel();
				JSONObject resort = (JSONObject) msg.obj;
				adapter.add(resort);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_resport_area_detail);
		// The key is read as a Serializable and cast, so the caller must store a String under
		// "searchkey". It is used as the title and appended to the request path.
		searchkey = (String) getIntent().getSerializableExtra("searchkey");
		mImageThumbSize = 100;
		mImageThumbSpacing = 1;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		// Row icons load through this fetcher at a thumbnail size of 100, with 0.25 passed as the
		// memory-cache share.
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

		// Shown before the fetch thread starts, so the dialog exists before any handler message
		// can try to cancel it.
		progressDialog = ProgressDialog.show(SearchResultActivity.this, null,
				"加载中，请耐心等待......");

		adapter = new AreaDetailAdapter();
		TextView tv_areaname = (TextView) findViewById(R.id.areaname);
		tv_areaname.setText(searchkey);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 模拟返回键
				onBackPressed();
			}
		});

		// Starting this before the adapter is attached still works, because handler messages are
		// processed on the main thread only after onCreate returns.
		Thread areaDetailThrea = new Thread(new AreaDetailRunnable());
		areaDetailThrea.start();

		ListView listView = (ListView) findViewById(R.id.resortList);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				JSONObject object = adapter.getItem(position);
				// If the row has no "id", the detail screen is still opened, with 0.
				long resortid = 0;
				try {
					resortid = object.getLong("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(SearchResultActivity.this,
						SearchResortDetailActivity.class);
				intent.putExtra("searchkey", searchkey);
				intent.putExtra("resortid", resortid);
				startActivity(intent);
			}
		});

		TextView qiehuan = (TextView) findViewById(R.id.qiehuan);
		// The layout's qiehuan view is hidden on this screen.
		qiehuan.setVisibility(View.GONE);
	}

	/**
	 * 搜索结果列表的适配器
	 */
	class AreaDetailAdapter extends BaseAdapter {
		/**
		 * Rows are kept in arrival order, one entry per handler message.
		 */
		private List<JSONObject> resortList;

		private LayoutInflater inflater;

		public AreaDetailAdapter() {
			super();
			this.resortList = new ArrayList<JSONObject>();
			inflater = LayoutInflater.from(SearchResultActivity.this);
		}

		@Override
		public int getCount() {
			return resortList.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return resortList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_area_detail, parent,
					false);
			JSONObject resort = getItem(position);
			ImageView img = (ImageView) view.findViewById(R.id.area_img);
			TextView name = (TextView) view.findViewById(R.id.area_name);
			TextView area_en_name = (TextView) view
					.findViewById(R.id.area_en_name);
			try {

				// "english" is optional; when it is missing or empty the subtitle is set blank.
				String english = "";
				if (resort.has("english")) {
					String en = resort.getString("english");
					if (!StringUtil.isEmpty(en)) {
						english = en;
					}
				}
				area_en_name.setText(english);

				// "name" and "icon" are required; if either is missing, the JSONException leaves
				// the rest of the row at its layout defaults.
				name.setText(resort.getString("name"));
				String icon = resort.getString("icon");
				// An empty icon falls back to the bundled drawable; otherwise the fetcher loads
				// the image into this view.
				if (StringUtil.isEmpty(icon)) {
					img.setImageResource(R.drawable.hhl_01);
				} else {
					mImageFetcher.loadImage(icon, img);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		public void add(JSONObject resort) {
			resortList.add(resort);
		}

		public void clean() {
			resortList.clear();
		}
	}

	/**
	 * 按关键字在线搜索景区
	 * 
	 */
	class AreaDetailRunnable implements Runnable {
		@Override
		public void run() {
			// The search key is appended to the path as it is.
			String resortJson = HttpClientManager
					.httpGet("http://203.0.113.10:8080/pelrenor/resort/search/"
							+ searchkey);

			try {
				// A null reply is turned into a JSONException, so one catch handles both a failed
				// request and unparsable text.
				if (resortJson == null) {
					throw new JSONException("no reply");
				}
				JSONArray resortArray = new JSONArray(resortJson);
				if (resortArray.length() == 0) {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					// Each element becomes its own message. For a 3-element array, three what 1
					// messages are posted: the first closes the dialog and each one adds a row.
					for (int i = 0; i < resortArray.length(); i++) {
						Message msg = Message.obtain();
						msg.obj = resortArray.getJSONObject(i);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// No reply or no array: the dialog closes on an empty list.
				handler.sendEmptyMessage(0);
			}
		}
	}
}
