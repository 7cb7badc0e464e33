/*
 * Lists the resorts of one area inside the guide frame. onCreateView reads areaid and areaname
 * from the arguments, shows a loading dialog and starts AreaDetailRunnable on a new thread. That
 * runnable fetches the area's resorts as a JSON array and posts each one to handler, which appends
 * it to AreaDetailAdapter on the main thread and closes the dialog. Tapping a row replaces the
 * frame with GuideDetailFragment for that resort and keeps this page on the back stack. The
 * adapter, dialog and image fetcher are fields shared by the UI callbacks, the handler and the
 * adapter's getView.
 */
package com.pelrenor.app.fragment.guide;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.activity.HomeActivity;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.ImageCache;
import com.pelrenor.app.common.ImageFetcher;
import com.pelrenor.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideMapFragment extends Fragment {

	/**
	 * Both values are set from the arguments in onCreateView. areaid builds the request path, and
	 * both are passed on to GuideDetailFragment.
	 */
	private long areaid;
	private String areaname;
	private AreaDetailAdapter adapter;
	private ProgressDialog progressDialog;
	public static final String TAG = "AreaDetailFragment";
	
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSize;
    private int mImageThumbSpacing;
	private ImageFetcher mImageFetcher;

	
	/**
	 * Runs on the main thread and takes what AreaDetailRunnable posts. A what of 0 means the
	 * server sent an empty list or no list. A what of 1 carries one resort JSONObject in obj.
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
		}

	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // This size is handed to the ImageFetcher constructor. The spacing value is set here but
        // not read anywhere in this file.
        mImageThumbSize = 100;
        mImageThumbSpacing = 1;
        
        
        ImageCache.ImageCacheParams cacheParams = new  ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // The params name the thumbs cache directory and ask for a 0.25 share of memory for the
        // in-memory cache.
        cacheParams.setMemCacheSizePercent(0.25f);
        
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);
        
		View view = inflater.inflate(R.layout.fragment_guide_area_detail,
				container, false);
		
		// The handler runs on the main thread, so it cannot handle a posted message until this
		// method returns. By then the dialog and the adapter are both set.
		progressDialog = ProgressDialog.show(getActivity(), null,
				"加载中，请耐心等待......");
		
		ImageView back=(ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Starts HomeActivity as a new activity instead of popping this fragment off the
				// back stack.
				Intent intent=new Intent(getActivity(),HomeActivity.class);
				startActivity(intent);
				
			}
			
		});
		
		adapter = new AreaDetailAdapter();

		// Bundle.getLong gives 0 when the key is absent, so a missing areaid would request area 0.
		areaid = getArguments().getLong("areaid");
		areaname = getArguments().getString("areaname");
		
		TextView tv_areaname=(TextView) view.findViewById(R.id.areaname);
		tv_areaname.setText(areaname);
		
		Thread areaDetailThrea = new Thread(new AreaDetailRunnable());
		areaDetailThrea.start();

		
		ListView listView = (ListView)view.findViewById(R.id.resortList);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Row positions follow the order in which resorts were posted, which is the order
				// of the server's array.
				JSONObject object = adapter.getItem(position);
				// If the resort has no numeric id, the JSONException is logged and 0 is passed on
				// as the resortid.
				long resortid = 0l;
				try {
					resortid = object.getLong("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Fragment fragment = new GuideDetailFragment();
				Bundle param = new Bundle();
				param.putLong("areaid", areaid);
				param.putLong("resortid", resortid);
				param.putString("areaname",areaname);
				fragment.setArguments(param);
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				// addToBackStack lets Back return to this list from the detail page.
				fragmentManager.beginTransaction()
						.replace(R.id.guide_content_frame, fragment)
						.addToBackStack(null)
						.commit();
			}
		});
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog goes with the page; a later message's cancel then changes nothing.
		progressDialog.dismiss();
	}

	/**
	 * Holds resort JSONObjects in arrival order. Only the handler adds to it, on the main thread.
	 */
	class AreaDetailAdapter extends BaseAdapter {

		private List<JSONObject> resortList = new ArrayList<JSONObject>();
		private LayoutInflater inflater = LayoutInflater.from(getActivity());

		public AreaDetailAdapter() {

		}

		public void add(JSONObject resort) {
			this.resortList.add(resort);
		}

		public void clean() {
			this.resortList.clear();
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
			// Every row reports id 0, so the click listener reads the resort id from the
			// JSONObject instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so no text or image carries
			// over from another row.
			View view = inflater.inflate(R.layout.item_area_detail, parent,false);
			JSONObject resort = getItem(position);
			ImageView img = (ImageView) view.findViewById(R.id.area_img);
			TextView name = (TextView) view.findViewById(R.id.area_name);
			TextView area_en_name=(TextView) view.findViewById(R.id.area_en_name);
			try {
				String english="";
				// english is optional: if it is missing or empty, the line stays blank. name and
				// icon are required. For example, a resort without name gets its English line set,
				// then the JSONException is logged and the row is returned with a blank name and
				// the layout's own image.
				if(resort.has("english"))
				{
					String en=resort.getString("english");
					if(!StringUtil.isEmpty(en))
					{
						english=en;
					}
				}	
				
				area_en_name.setText(english);
				name.setText(resort.getString("name"));
				String icon = resort.getString("icon"); 
				// An empty icon shows the bundled hhl_01 drawable. Otherwise ImageFetcher loads
				// the icon value into the view.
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
	}

	
	class AreaDetailRunnable implements Runnable{

		@Override
		public void run() {
			//从服务器加载景区信息
			String resortJson = HttpClientManager.httpGet("http://203.0.113.10:8080/pelrenor/resort/" + areaid);
			try {
				// The response must be a JSON array. Any other body, or none (null when the request
				// fails), ends in the catch below, which logs it and dismisses the dialog.
				if (resortJson == null) {
					throw new JSONException("no reply");
				}
				JSONArray resortArray = new JSONArray(resortJson);
				// An empty array still sends what 0, so the dialog closes even when there are no
				// rows.
				if(resortArray.length()==0)
				{
					Message msg = Message.obtain();
					msg.what=0;
					handler.sendMessage(msg);
				}
				else
				{
					for (int i = 0; i < resortArray.length(); i++) {
						Message msg = Message.obtain();
						// One message per resort. If element i is not an object, getJSONObject
						// throws and the earlier resorts stay posted. Any cancels after the first
						// change nothing.
						msg.obj = resortArray.getJSONObject(i);
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}
		
	}
	
}
