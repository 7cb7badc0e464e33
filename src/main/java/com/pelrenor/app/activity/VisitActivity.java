/*
 * Lists the resorts stored in the local database. onCreate starts a thread that reads every resort
 * through DBHelper and posts each one to the main-thread handler, which appends it to the adapter
 * and refreshes the list. Tapping a row reads that resort's attractions from the database on the
 * main thread. It then opens the offline map screen with the resort's coordinates, the
 * attractions, an offline flag and the id.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.pojos.Resort;
import com.pelrenor.app.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询已下载的地图包
 * 
 */
public class VisitActivity extends Activity {
	private ResortLocalListAdapter adapter;
	/**
	 * Handler messages are the only way rows reach the adapter, so the list is only changed on the
	 * main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Resort resort = (Resort) msg.obj;
				adapter.addResort(resort);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resport_local_list);
		adapter = new ResortLocalListAdapter(VisitActivity.this);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VisitActivity.this.finish();
			}
		});

		// The database is read off the main thread. An empty table posts nothing, so the list
		// stays empty, with no loading indicator.
		Thread dbHelpThread = new Thread() {
			@Override
			public void run() {
				super.run();
				DBHelper dbHelper = new DBHelper(VisitActivity.this);
				List<Resort> resorts = dbHelper.getAllResort();

				for (Resort resort : resorts) {
					Message message = Message.obtain();
					message.what = 1;
					message.obj = resort;
					handler.sendMessage(message);
				}

			}
		};

		dbHelpThread.start();
		ListView listView = (ListView) findViewById(R.id.resortList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {

				DBHelper dbHelper = new DBHelper(VisitActivity.this);

				Resort resort = adapter.getItem(position);

				Intent intent = new Intent();
				// Longitude is sent under "centy" and latitude under "centx".
				intent.putExtra("centy", resort.getLongitude());
				intent.putExtra("centx", resort.getLatitude());
				// The cast fails at runtime if the returned list type is not Serializable.
				intent.putExtra("attractions",
						(Serializable) dbHelper
								.getAllAttractions(resort.getId()));
				intent.putExtra("offline", true);
				// The id is sent as a String, so the map screen must read it with getStringExtra.
				intent.putExtra("resortid", String.valueOf(resort.getId()));
				intent.setClass(VisitActivity.this, MapOfflineActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// The key still goes on to the default handling, whose result is returned as whether the
		// event was consumed.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 查询已下载地图的景区
	 * 
	 */
	class ResortLocalListAdapter extends BaseAdapter {
		/**
		 * Holds resorts in the order the database thread delivered them.
		 */
		private List<Resort> resortList;

		private Context context;
		private LayoutInflater inflater;

		public ResortLocalListAdapter(Context context) {
			super();
			this.resortList = new ArrayList<Resort>();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return resortList.size();
		}

		@Override
		public Resort getItem(int position) {
			return resortList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_resort_local, parent,
					false);
			TextView name = (TextView) view.findViewById(R.id.local_resort_name);
			name.setText(getItem(position).getName());
			TextView address = (TextView) view
					.findViewById(R.id.local_resort_address);
			address.setText(getItem(position).getAddress());
			ImageView img = (ImageView) view.findViewById(R.id.local_resort_img);
			// The stored icon is a path joined to the external storage path. If that file cannot
			// be decoded, the drawable is null and the image shows nothing.
			img.setImageDrawable(Drawable.createFromPath(FileUtils
					.getExternalStoragePath() + getItem(position).getIcon()));
			return view;
		}

		public void addResort(Resort r) {
			resortList.add(r);
		}

		public List<Resort> getResortList() {
			return resortList;
		}

		/**
		 * Replaces the list with the caller's own instance; the caller must call
		 * notifyDataSetChanged for the view to update.
		 */
		public void setResortList(List<Resort> resortList) {
			this.resortList = resortList;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}
	}
}
