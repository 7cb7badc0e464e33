/*
 * Shows the current user's friends in a pull-to-refresh list. search sends a GET request with the
 * userId taken from the launching intent. Its success callback turns the "data" array into
 * FriendListItem objects tagged with the user's own id, and either replaces or appends to pes
 * depending on isLoadMore. It then messages mHandler, which refreshes the adapter, enables or
 * disables pull-up loading by comparing pageIndex with totalPage, re-attaches the listeners and
 * stops the refresh indicators. onRefresh and onLoadMore adjust the paging fields before calling
 * search again.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.base.widget.ListViewXML;
import com.pelrenor.app.bestnew.models.FriendListItem;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity implements View.OnKeyListener,
AdapterView.OnItemClickListener,ListViewXML.IXListViewListener{

	// 上一次搜索的总页数
	private int totalPage = 1;
	/**
	 * The one-based page shown last: onRefresh resets it to 1, and onLoadMore increments it only
	 * while it is below totalPage.
	 */
	private int pageIndex = 1;
	/**
	 * When true, the success callback appends to pes instead of clearing it; mHandler sets it back
	 * to false after a non-empty result.
	 */
	private boolean isLoadMore;
	/**
	 * Sent as the request parameter and copied into every item, so the adapter can use it as the
	 * sender id for messages and deletions.
	 */
	private String myUserId;
	private ImageView left_btn;
	private TextView title_text;
	private ListViewXML friend_listview;
	private FriendListItemAdapter adapter;
	private List<FriendListItem> pes;
	private List<FriendListItem> pes_backup;
	/**
	 * A Handler created without a Looper binds to the thread that constructs the activity, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// An empty result skips the adapter update and leaves isLoadMore unchanged.
			if (pes.size() > 0) {
				// 为适配器添加数据
				adapter.setPes(pes);
				adapter.notifyDataSetChanged();
				isLoadMore=false;
			}
	
			// For example, with totalPage 1 and pageIndex 1, pull-up loading is switched off.
			if (pageIndex == totalPage) {
				// 已经是最后一页
				friend_listview.setPullLoadEnable(false);
			} else {
				friend_listview.setPullLoadEnable(true);
			}
			friend_listview.setXListViewListener(FriendListActivity.this);
			friend_listview.setOnItemClickListener(FriendListActivity.this);
			refreshStop();
		};
	};

	@Override
	protected void initTitleBar() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_friend_list);
		left_btn = (ImageView) this.findViewById(R.id.left_btn);
		title_text = (TextView) this.findViewById(R.id.title_text);
		friend_listview = (ListViewXML) this
				.findViewById(R.id.friend_ll_result_listview);
		Intent inte= getIntent();
		// The friend list is requested as soon as the views are bound.
		myUserId=inte.getStringExtra("userId");
		search();
		
	}

	@Override
	protected void initData() {
		// Only creates the lists when none exist, so a result already loaded into pes is kept.
		if (pes == null) {
			pes = new ArrayList<FriendListItem>();
			pes_backup = new ArrayList<FriendListItem>();
		}
		// 为适配器添加数据
		adapter = new FriendListItemAdapter(FriendListActivity.this, pes);
		friend_listview.setAdapter(adapter);
		friend_listview.setOnItemClickListener(FriendListActivity.this);
		friend_listview.setXListViewListener(FriendListActivity.this);
	}

	@Override
	protected void initEvent() {
		left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			UsualAffect.exitAct(this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		UsualAffect.exitAct(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Empties the rows immediately, before the new response arrives.
		pes.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		search();
	}

	@Override
	public void onLoadMore() {
		// For example, with pageIndex 1 and totalPage 3, pageIndex becomes 2 and isLoadMore
		// becomes true. On the last page, search still runs with isLoadMore false, so the result
		// replaces the list.
		if (totalPage > pageIndex) {
			pageIndex++;
			isLoadMore=true;
			showToast("加载更多！");
		}
		search();
	}
	
	/**
	 * Stops both pull indicators and stamps the list with the current time in the device locale.
	 */
	private void refreshStop() {
		friend_listview.stopRefresh();
		friend_listview.stopLoadMore();
		friend_listview
				.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault()).format(new Date()));
	}

	private void search() {
		RequestParams param = new RequestParams();
		param.put("userId", myUserId);

		RequstClient.get("http://203.0.113.10:8080/pelrenor/friend/lt_friends", param ,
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
					// A refresh (isLoadMore false) clears the old rows before parsing; a load-more
					// keeps them.
					if (pes == null) {
						pes = new ArrayList<FriendListItem>();
					} else if (!isLoadMore) {
						pes.clear();
					}
					JSONObject jObj = new JSONObject(data);
					// Any value other than "1" leaves pes as prepared above and sends no message
					// to mHandler.
					if ("1".equals(jObj.getString("success"))) {
					JSONArray jArray=jObj.getJSONArray("data");
						for (int i=0; i<jArray.length();i++){
							JSONObject o=jArray.getJSONObject(i);
							FriendListItem p =FriendListItem.initWithAttributes(o);
							p.setMyId(myUserId);
							pes.add(p);
						}
						//通知Handler更新ListView
						adapter.setPes(pes);
						adapter.notifyDataSetChanged();
						// The message makes mHandler finish the update, reset paging state and
						// stop the refresh indicators.
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Parse errors and any other exception are printed and dropped.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				Toast.makeText(mAct, "Error="+ error, Toast.LENGTH_SHORT).show();
				// Stops the indicators here, since no message reaches mHandler on failure.
				refreshStop();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
}
