/*
 * Shows the user's collected resorts in a list. A background thread fetches them from the server
 * by the application's user id and feeds each JSON object to the adapter through the handler. Each
 * row has a delete control, which posts a removal request and then drops the matching resort from
 * the adapter. A row click fetches that resort's attractions and opens the map screen with them
 * and the resort's coordinates. Worker threads reach the UI only through the shared handler's
 * message codes; the handler acts on 1, 20, 111 and 112 and ignores any other code.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.ImageCache;
import com.pelrenor.app.common.ImageFetcher;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResortListActivity extends Activity {
	private ImageFetcher mImageFetcher;
	/**
	 * Fixed at 100 in onCreate and passed to ImageFetcher as the size it loads thumbnails at.
	 */
	private int mImageThumbSize;
	private ResortCollectListAdapter adapter;
	private int mImageThumbSpacing;
	private static final String IMAGE_CACHE_DIR = "thumbs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		// The adapter is built before the loading thread starts, because the handler's case 1 adds
		// rows to it.
		adapter = new ResortCollectListAdapter(this);
		
		mImageThumbSize = 100;
		mImageThumbSpacing = 1;
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);


		// Passes 0.25 as the share of memory given to the in-memory cache.
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(this, mImageThumbSize);

		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

	
		setContentView(R.layout.activity_resport_collect_list);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResortListActivity.this.finish();
			}
		});
		
		// The list is loaded off the UI thread. Each array element goes out as its own code-1
		// message, so rows appear one at a time. A null reply is turned into a JSONException so it
		// ends the same way as a parse error: silently, with the list unchanged.
		new Thread(){

			public void run() {
				super.run();
				String resortJson = HttpClientManager.httpGet("http://203.0.113.10:8080/pelrenor/collect/getAllResort/" + ((EtApplication)getApplication()).getUserid());
				try {
					if (resortJson == null) {
						throw new JSONException("no reply");
					}
					JSONArray areaArray = new JSONArray(resortJson);
					for (int i = 0; i < areaArray.length(); i++) {
						Message msg = Message.obtain();
						msg.obj = areaArray.getJSONObject(i);
						msg.what = 1;
						handler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			
		}.start();

		ListView listView = (ListView) findViewById(R.id.resortList);
		listView.setAdapter(adapter);
		
	}

	/**
	 * Delete handler for one row. setResort must be called first, which getView does, or
	 * resort.get fails. It posts userId and resortId. A non-null reply comes back as code 111, and
	 * the handler removes the row using the "resortId" field of that reply, not the local object.
	 */
	class MyOnClickListener implements OnClickListener {
		private JSONObject resort = null;

		@Override
		public void onClick(View v) {
			// The request body is final so the anonymous thread can capture it.
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", ((EtApplication)getApplication()).getUserid());
				jsonObject.put("resortId", resort.get("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new Thread() {
				public void run() {
					super.run();
					Message msg = Message.obtain();
					JSONObject result;
					try {
						result = HttpClientManager.httpPost("http://203.0.113.10:8080/pelrenor/collect/delCollect", jsonObject);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						msg.what = 10;
						handler.sendMessage(msg);
						return;
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = 10;
						handler.sendMessage(msg);
						return;
					}
					if (result != null) {
						msg.obj = result;
						msg.what = 111;
					} else {
						msg.what = 5;
					}
					handler.sendMessage(msg);
				};

			}.start();

		}

		public JSONObject getResort() {
			return resort;
		}

		public void setResort(JSONObject resort) {
			this.resort = resort;
		}

	}
	
	/**
	 * Row-click handler. It needs id plus non-empty longitude and latitude. If any key is missing,
	 * getString throws, the later values stay null, and code 112 is sent instead of a request.
	 */
	class MyJumpOnClickListener implements OnClickListener {
		private JSONObject resort = null;

		@Override
		public void onClick(View v) {
			new Thread() {
				public void run() {
					super.run();
					String resortid = null, longitude = null, latitude = null;
					try {
						resortid = resort.getString("id");
						longitude = resort.getString("longitude");
						latitude = resort.getString("latitude");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (resortid != null && longitude != null && longitude.length() > 0
							&& latitude != null && latitude.length() > 0) {
						// A null reply or an unparsable attractions array is dropped silently, and
						// no message is sent.
						String areaJson = HttpClientManager
								.httpGet("http://203.0.113.10:8080/pelrenor/attractions/" + resortid);
						JSONArray areaArray;
						try {
							if (areaJson == null) {
								throw new JSONException("no reply");
							}
							areaArray = new JSONArray(areaJson);
							// Packs coordinates, attractions and id into one object so the handler
							// receives everything in msg.obj.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("longitude", longitude);
							jsonObject.put("latitude", latitude);
							jsonObject.put("attractions", areaArray);
							jsonObject.put("resortid", resortid);
							Message msg = Message.obtain();
							msg.obj = jsonObject;
							msg.what = 20;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 112;
						handler.sendMessage(msg);
					}

				}
			}.start();

		}

		public JSONObject getResort() {
			return resort;
		}

		public void setResort(JSONObject resort) {
			this.resort = resort;
		}

	}

	/**
	 * Holds the resort JSON objects in arrival order. getItemId returns 0 for every position.
	 */
	class ResortCollectListAdapter extends BaseAdapter {
		private List<JSONObject> resortList;
		private Context context;

		private LayoutInflater inflater;

		public ResortCollectListAdapter(Context context) {
			resortList = new ArrayList<JSONObject>();
			this.context = context;
			inflater = LayoutInflater.from(context);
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

			View view;

			// A fresh row is inflated on every call and convertView is ignored, so each row gets
			// its own views and newly bound listeners.
			view = inflater.inflate(R.layout.item_resort_collect, parent, false);

			JSONObject resort = getItem(position);

			TextView name = (TextView) view.findViewById(R.id.collect_resort_name);
			TextView address = (TextView) view
					.findViewById(R.id.collect_resort_address);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.collect_resort_img);
			try {
				name.setText(resort.getString("name"));
				address.setText(resort.getString("address"));
				String icon = resort.getString("icon");
				// An empty icon string shows the placeholder drawable; otherwise the fetcher loads
				// the image into the view.
				if (StringUtil.isEmpty(icon)) {
					imageView.setImageResource(R.drawable.no_image);
				} else {
					mImageFetcher.loadImage(icon, imageView);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TextView del = (TextView) view.findViewById(R.id.del_collect);
			// Each row's two listeners keep a reference to that row's own JSON object.
			MyOnClickListener delClickListener = new MyOnClickListener();
			delClickListener.setResort(resort);
			del.setOnClickListener(delClickListener);
			MyJumpOnClickListener jumpClickListener = new MyJumpOnClickListener();
			jumpClickListener.setResort(resort);
			view.setOnClickListener(jumpClickListener);

			return view;
		}

		public void addResort(JSONObject resort) {
			this.resortList.add(resort);
		}

		// 取消该地的收藏
		public void deleteResort(JSONObject map) {
			// Linear search by id that removes only the first match, then returns. For example, a
			// reply resortId of "7" removes the first entry whose id is "7". With no match, the
			// list is unchanged.
			try {
				String resortId = map.getString("resortId");
				if (resortId != null) {
					int len = resortList.size();
					JSONObject one;
					for (int i = 0; i < len; i++) {
						one = resortList.get(i);
						if (one.getString("id") != null && one.getString("id").equals(resortId)) {
							resortList.remove(i);
							return;
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public List<JSONObject> getResortList() {
			return resortList;
		}

		public void setResortList(List<JSONObject> resortList) {
			this.resortList = resortList;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

	}
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JSONObject resort = (JSONObject) msg.obj;
				adapter.addResort(resort);
				// Notifying the adapter after each addition redraws the list as rows arrive.
				adapter.notifyDataSetChanged();
				break;
			// Any non-null reply counts as success: the row is removed and the success toast is
			// shown.
			case 111:
				JSONObject map = (JSONObject) msg.obj;
				adapter.deleteResort(map);
				adapter.notifyDataSetChanged();
				Toast.makeText(ResortListActivity.this,
						getString(R.string.tip_delect_collect_success), Toast.LENGTH_LONG)
						.show();
				break;
			case 112:
				Toast.makeText(ResortListActivity.this,
						getString(R.string.tip_data_missing_error), Toast.LENGTH_LONG)
						.show();
				break;
			// Converts each attraction into an Attractions object. Longitude and latitude are read
			// only after the loop, so a missing field in any attraction leaves them null and the
			// map screen is not opened.
			case 20:
				JSONObject mapData = (JSONObject) msg.obj;
				List<Attractions> AttractionList = null;
				String longitude = null, latitude = null;
				try {
					JSONArray areaArray = mapData.getJSONArray("attractions");
					AttractionList = new ArrayList<Attractions>();
					for (int i = 0; i < areaArray.length(); i++) {
						JSONObject object = areaArray.getJSONObject(i);
						Attractions attra = new Attractions();
						attra.setName(object.getString("name"));
						attra.setLongitude(object.getString("longitude"));
						attra.setLatitude(object.getString("latitude"));
						attra.setSoundurl(object.getString("soundurl"));
						attra.setType(object.getInt("type"));
						AttractionList.add(attra);
					}
					longitude = mapData.getString("longitude");
					latitude = mapData.getString("latitude");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (AttractionList != null && longitude != null && latitude != null) {
					Intent intent = new Intent(ResortListActivity.this,
							MapOnlineActivity.class);
					intent.putExtra("attractions", (Serializable) AttractionList);
					// Latitude goes into "centx" and longitude into "centy".
					intent.putExtra("centx", latitude);
					intent.putExtra("centy", longitude);
					intent.putExtra("resortid", mapData.optString("resortid"));
					ResortListActivity.this.startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ResortListActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}


}
