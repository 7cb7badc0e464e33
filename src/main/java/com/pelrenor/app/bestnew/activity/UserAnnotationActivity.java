/*
 * Shows another user's profile, with the name and avatar taken from the launching intent, and
 * offers two actions: opening a message screen with that user, or sending an add-friend request to
 * the server. initView reads the views and extras into fields, and initEvent registers this
 * activity as click listener on three of those views. initEvent therefore needs initView to have
 * run first. Clicks go through onClick to sendMsg or addFriend. The result of the friend request
 * comes back through the nested response handler and is shown as a centred toast.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.common.EtApplication;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAnnotationActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {

	private ImageView left_btn;
	private TextView title_text;
	private ImageView user_Photo;
	private TextView user_Name;
	private Button btnMsg, btnAdd;
	private EtApplication etApp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Id of the user whose profile is shown, read from the "userId" extra; addFriend sends it as
	 * "friendUserId" and sendMsg sends it as "friendId".
	 */
	private String userId;
	/**
	 * The "" default is overwritten in initView by the "userName" extra, which is null when that
	 * extra is missing.
	 */
	private String nickName = "";

	@Override
	public void onClick(View v) {
		// Only the three views registered in initEvent reach this switch; any other id falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.left_btn:
			UsualAffect.exitAct(this);
			break;
		case R.id.anno_sendmsg:
			sendMsg();
			break;
		case R.id.anno_addfriend:
			addFriend();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键点击事件
	 */
	@Override
	public void onBackPressed() {
		// The back key goes through the same UsualAffect.exitAct call as the title bar's left
		// button, so both ways out behave alike.
		UsualAffect.exitAct(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed, so normal key handling goes on.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
	}

	@Override
	protected void initTitleBar() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_user_annotation);
		etApp = (EtApplication) getApplication();
		left_btn = (ImageView) findViewById(R.id.left_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		user_Photo = (ImageView) findViewById(R.id.anno_userphoto);
		user_Name = (TextView) findViewById(R.id.anno_username);
		btnMsg = (Button) findViewById(R.id.anno_sendmsg);
		btnAdd = (Button) findViewById(R.id.anno_addfriend);

		// All three extras are plain strings; a missing extra yields null.
		userId = getIntent().getStringExtra("userId");
		nickName = getIntent().getStringExtra("userName");
		user_Name.setText(nickName);
		String avatarUrl = getIntent().getStringExtra("userPhoto");

		// A null, empty or blank URL such as "  ", which trims to length 0, gets the ic_launcher
		// drawable instead of a load through the shared ImageLoader.
		if (avatarUrl != null && avatarUrl.trim().length() > 0) {
			imageLoader.displayImage(avatarUrl, user_Photo);
		} else {
			user_Photo.setImageResource(R.drawable.ic_launcher);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		// These fields are assigned in initView; if that has not run, they are still null here.
		left_btn.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	private void sendMsg() {
		// The current user's id comes from the application object and is turned into a string, so
		// the receiving screen gets both ids as strings.
		Intent chat_activity = new Intent(mAct, SendMessageActivity.class);
		Bundle bundle_msg = new Bundle();
		bundle_msg.putString("myId", String.valueOf(etApp.getUserid()));
		bundle_msg.putString("friendId", userId);
		bundle_msg.putString("friendName", nickName);
		chat_activity.putExtras(bundle_msg);
		mAct.startActivity(chat_activity);
	}

	private void addFriend() {
		// Sends a GET with the current user's id and the profile user's id; the reply is handled
		// asynchronously by the callbacks below.
		String add_url = "http://203.0.113.10:8080/pelrenor/friend/lt_addFriend";
		RequestParams param = new RequestParams();
		param.put("userId", String.valueOf(etApp.getUserid()));
		param.put("friendUserId", userId);
		RequstClient.get(add_url, param, new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct) {
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jObj = new JSONObject(content);
					// The flag is compared as the string "1"; any other value shows the server's
					// "message" text instead of the success toast.
					if ("1".equals(jObj.getString("success"))) {
						Toast toast = Toast.makeText(UserAnnotationActivity.this.mAct, "好友添加成功", android.widget.Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// If "success" or "message" is absent, getString throws and the failure
						// toast of the catch below is shown.
						Toast toast = Toast.makeText(UserAnnotationActivity.this.mAct, jObj.getString("message"), android.widget.Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} catch (JSONException e) {
					// Reached when the body is not valid JSON or lacks a key read above; the user
					// sees the same text as for a network failure.
					Toast toast = Toast.makeText(UserAnnotationActivity.this.mAct, "好友添加失败", android.widget.Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);
				// A failed request shows the same toast as an unreadable reply, so the two cases
				// look alike to the user.
				Toast toast = Toast.makeText(UserAnnotationActivity.this.mAct, "好友添加失败", android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			};

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
}
