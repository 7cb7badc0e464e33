/*
 * Shows one user's sent and received messages as a paged pull-to-refresh list, and opens a detail
 * screen when a row is tapped. The user id comes from the "userId" intent extra. search() requests
 * one page of 50 for the current pageIndex, and its response callback refills or extends pes.
 * mHandler then hands pes to MessageListItemAdapter, turns paging on or off and stops the refresh
 * indicators. Refresh goes back to page 1 and load-more moves pageIndex forward, and both go
 * through search(). The adapter is given this same pes list object, so rows it deletes also vanish
 * here.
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
import com.pelrenor.app.bestnew.models.MessageListItem;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener,ListViewXML.IXListViewListener {

	private ImageView left_btn;
	private TextView title_text;
	private ListViewXML message_listview;
	private MessageListItemAdapter adapter;
	
	private List<MessageListItem> pes;
	private List<MessageListItem> pes_backup;
	/**
	 * Each successful response replaces this with the server's pageNum; until then one page is
	 * assumed.
	 */
	private int totalPage = 1;
	private int pageIndex = 1;
	/**
	 * Set when a later page is requested, so that the response appends to pes instead of clearing
	 * it first.
	 */
	private boolean isLoadMore;

	private String userId;
	/**
	 * Made in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views; search() signals it after parsing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// isLoadMore is cleared only when rows exist, so after an empty result append mode
			// stays as it was.
			if(pes.size() > 0){
				adapter.setPes(pes);
				adapter.notifyDataSetChanged();
				isLoadMore = false;
			}
			// Pull-to-load is switched off on the last page: pageNum 3 with pageIndex 3 turns it
			// off, while pageIndex 2 leaves it on.
			if(pageIndex == totalPage){
				message_listview.setPullLoadEnable(false);
			} else {
				message_listview.setPullLoadEnable(true);
			}
			message_listview.setXListViewListener(MessageListActivity.this);
			message_listview.setOnItemClickListener(MessageListActivity.this);
			refreshStop();
		}
	};
	
	@Override
	protected void initTitleBar() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			UsualAffect.exitAct(this);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		UsualAffect.exitAct(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_message_list);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		message_listview = (ListViewXML)findViewById(R.id.message_ll_result_listview);
		
		// Read before search() because both the request and the bFrom comparison in its callback
		// use it.
		userId = this.getIntent().getStringExtra("userId");
		
		search();
	}

	@Override
	protected void initData() {
		// Keeps the list the response callback may already have created, since the adapter must
		// share that same object.
		if(pes==null){
			pes = new ArrayList<MessageListItem>();
			pes_backup = new ArrayList<MessageListItem>();
		}
		adapter =  new MessageListItemAdapter(MessageListActivity.this,pes);
		message_listview.setAdapter(adapter);
		message_listview.setOnItemClickListener(MessageListActivity.this);
		message_listview.setXListViewListener(MessageListActivity.this);
	}

	@Override
	protected void initEvent() {
		left_btn.setOnClickListener(this);
	}
	
	@Override
	public void onRefresh() {
		// Clearing and notifying first empties the visible list while page 1 reloads.
		pes.clear();
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		search();
	}

	@Override
	public void onLoadMore() {
		// Moves forward only when another page exists; otherwise search() asks for the current
		// pageIndex again.
		if(totalPage > pageIndex){
			pageIndex++;
			isLoadMore = true;
			showToast("加载更多！");
		}
		search();
	}

	/**
	 * Ends both the refresh and the load-more animations and stamps the header with the current
	 * local time in yyyy-MM-dd HH:mm:ss form.
	 */
	private void refreshStop(){
		message_listview.stopRefresh();
		message_listview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		message_listview.setRefreshTime(str);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(pes == null)
			return;
		// Position 0 is not a message row, so row n maps to pes index n-1; position 1 opens
		// pes.get(0).
		if(position > 0){
			Intent intent = new Intent(mAct,MessageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("msgDetail", pes.get(position-1).getMessage());
			intent.putExtras(bundle);
			mAct.startActivity(intent);
		}
	}
	
	/**
	 * 我发送/接收的私信
	 */
	private void search(){
		RequestParams param = new RequestParams();
		param.put("userId", userId);
		// startNum is a zero-based offset, so pageIndex 3 gives (3-1)*50 = 100 and asks for items
		// 100 to 149.
		param.put("startNum", String.valueOf((pageIndex - 1) * 50));
		param.put("pageSize", "50");
		
		RequstClient.get("http://203.0.113.10:8080/pelrenor/message/lt_messages", param,
				new LoadResponseLoginouthandler(mAct,new LoadDatahandler(mAct) {
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.e("pelrenor",data);
						try {
							// Outside append mode the old rows are dropped before parsing, so a
							// refresh replaces rows instead of duplicating them.
							if(pes == null){
								pes = new ArrayList<MessageListItem>();
							} else if(!isLoadMore){
								pes.clear();
							}
							JSONObject jObj = new JSONObject(data);
							String f_success = jObj.getString("success");
							// Rows are added and mHandler is signalled only when success is "1";
							// any other value leaves pes as it was cleared above.
							if("1".equals(f_success)){
								JSONObject jObjData = jObj.getJSONObject("data");
								// pageNum is taken as the total page count and narrowed to int.
								totalPage = (int) jObjData.getLong("pageNum");
								JSONArray jArray = jObjData.getJSONArray("list");
								for(int i=0; i<jArray.length(); i++) {
									JSONObject o = jArray.getJSONObject(i);
									MessageListItem p = MessageListItem.initWithAttributes(o);
									// bFrom marks messages this user sent; the adapter uses it to
									// work out which side is the friend.
									if(userId.equals(p.getFromId())){
										p.setbFrom(true);
									}
									else{
										p.setbFrom(false);											
									}
									pes.add(p);
								}
								adapter.setPes(pes);
								adapter.notifyDataSetChanged();
								mHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast.makeText(mAct, "Error="+error, Toast.LENGTH_SHORT).show();
						// Stops the indicators here because mHandler is signalled only on success.
						refreshStop();
					}
		
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
}
