/*
 * Runs a phone-number registration screen with two buttons, one requesting a verification code and
 * one submitting the registration. Each button checks the form fields in order, shows a progress
 * dialog and starts a background thread that posts JSON to the server. Every worker thread reports
 * back only through the shared handler, using message codes 110 and 111 for the code request and
 * 1, 5 and 10 for registration. On the UI thread the handler cancels the progress dialog, then
 * shows a toast or a dialog, or opens the main screen. A code must be fetched first, because
 * registration compares the typed code with the one the server returned.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.util.Md5Util;
import com.pelrenor.app.util.StringUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

	private EditText username;
	private EditText password;
	private EditText password2;
	private EditText identifyCode;
	/**
	 * Assigned only in the handler's 111 branch. Until a code request succeeds it stays null, and
	 * the non-empty typed code never equals null, so registration is refused.
	 */
	private String identifyCodeFromServer;

	/**
	 * Both request flows share this field, and each click replaces it. Every handler branch except
	 * default cancels it, so the dialog must be shown before any worker can send a message.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});

		this.username = (EditText) findViewById(R.id.et_telephone);
		this.password = (EditText) findViewById(R.id.et_password);
		this.password2 = (EditText) findViewById(R.id.et_password2);
		this.identifyCode = (EditText) findViewById(R.id.identifyCode);
		TextView identify = (TextView) findViewById(R.id.btn_identify);
		identify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username_str = RegistActivity.this.username.getText()
						.toString().trim();
				if(StringUtil.isEmpty(username_str)){
					Toast.makeText(RegistActivity.this,
							R.string.fill_mobile, Toast.LENGTH_LONG).show();
				}else if(!StringUtil.isMobile(username_str)){
					Toast.makeText(RegistActivity.this,
							R.string.mobile_error, Toast.LENGTH_LONG).show();
				}else{
					// The dialog is assigned before the thread starts, so the handler's cancel
					// always finds a dialog.
					progressDialog = ProgressDialog.show(RegistActivity.this, null,
							"正在发送获取验证码，请稍后......");

					Thread thread = new Thread(new GetIdentifyCodeRunnable());
					thread.start();
				}
			}
		});
		Button regist = (Button) findViewById(R.id.btn_regist);
		regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order: phone, password, confirmation, then code. Only
				// the first failure produces a toast; for example, password "12345" stops at the
				// length error even if the other fields are correct.
				String username_str = RegistActivity.this.username.getText()
						.toString().trim();
				if(StringUtil.isEmpty(username_str)){
					Toast.makeText(RegistActivity.this,
							R.string.fill_mobile, Toast.LENGTH_LONG).show();
				}else if(!StringUtil.isMobile(username_str)){
					Toast.makeText(RegistActivity.this,
							R.string.mobile_error, Toast.LENGTH_LONG).show();
				}else{
					String password_str = RegistActivity.this.password.getText()
							.toString().trim();
					if(StringUtil.isEmpty(password_str)){
						Toast.makeText(RegistActivity.this,
								R.string.fill_password, Toast.LENGTH_LONG).show();
					}else if(password_str.length() < 6){
						Toast.makeText(RegistActivity.this,
								R.string.password_length_error, Toast.LENGTH_LONG).show();
					}else{
						String password2_str = RegistActivity.this.password2.getText()
								.toString().trim();
						if(StringUtil.isEmpty(password2_str)){
							Toast.makeText(RegistActivity.this,
									R.string.fill_password2, Toast.LENGTH_LONG).show();
						}else if (!password_str.equals(password2_str)){
							Toast.makeText(RegistActivity.this,
									R.string.password_diff_error, Toast.LENGTH_LONG).show();
						}else{
							String identifyCode_str = RegistActivity.this.identifyCode.getText()
									.toString().trim();
							if(StringUtil.isEmpty(identifyCode_str)){
								Toast.makeText(RegistActivity.this,
										R.string.fill_identify_code, Toast.LENGTH_LONG).show();
							}else if (!identifyCode_str.equals(identifyCodeFromServer)){
								Toast.makeText(RegistActivity.this,
										R.string.identify_code_error, Toast.LENGTH_LONG).show();
							}else{
								// Only reached when every field check passes; the worker reads the
								// same EditText fields again on its own thread.
								progressDialog = ProgressDialog.show(RegistActivity.this, null,
										"正在注册，请稍后......");
								Thread RegistThread = new Thread(new RegistRunnable());
								RegistThread.start();
							}
						}
					}

				}
			}
		});
	}


	/**
	 * Sends the trimmed phone number under "mobile". It posts 110 when the request throws or
	 * returns null, and otherwise posts 111 with the reply attached.
	 */
	class GetIdentifyCodeRunnable implements Runnable {
		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", RegistActivity.this.username.getText()
						.toString().trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// One message is obtained per run, and each path sends it exactly once: from a catch
			// block with an early return, or at the end.
			Message msg = Message.obtain();
			JSONObject ret;
			try {
				ret = HttpClientManager.httpPost("http://203.0.113.10:8080/pelrenor/user/identifyCode", jsonObject);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 110;
				RegistActivity.this.handler.sendMessage(msg);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 110;
				RegistActivity.this.handler.sendMessage(msg);
				return;
			}
			if (ret != null) {
				msg.obj = ret;
				msg.what = 111;
			} else {
				msg.what = 110;
			}
			RegistActivity.this.handler.sendMessage(msg);
		}
	}

	/**
	 * Sends the trimmed username, with the trimmed password passed through Md5Util.process. The
	 * handler receives 10 when the request throws, 5 when the reply is null, and 1 with the reply
	 * otherwise.
	 */
	class RegistRunnable implements Runnable {
		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", RegistActivity.this.username.getText()
						.toString().trim());
				jsonObject.put("password", Md5Util.process(RegistActivity.this.password.getText()
						.toString().trim()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = Message.obtain();
			JSONObject user;
			try {
				user = HttpClientManager.httpPost("http://203.0.113.10:8080/pelrenor/user/regist", jsonObject);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg.what = 10;
				RegistActivity.this.handler.sendMessage(msg);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = 10;
				RegistActivity.this.handler.sendMessage(msg);
				return;
			}
			if (user != null) {
				msg.obj = user;
				msg.what = 1;
			} else {
				msg.what = 5;
			}
			RegistActivity.this.handler.sendMessage(msg);
		}
	}

	/**
	 * The handler is created with the activity on the UI thread, so its messages run there and may
	 * touch views and dialogs. The workers' codes select the branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				RegistActivity.this.progressDialog.cancel();
				Toast.makeText(RegistActivity.this,
						R.string.regist_failed, Toast.LENGTH_LONG).show();
				break;
			case 1:
				RegistActivity.this.progressDialog.cancel();
				JSONObject user = (JSONObject) msg.obj;
				if (user != null) {
					// 跳转到主页
					Intent intent = new Intent(RegistActivity.this,
							MainActivity.class);
					RegistActivity.this.startActivity(intent);
					// 关闭该页面
					RegistActivity.this.finish();
				}
				break;
			// Code 10 means the request itself failed. Asking ConnectivityManager separates an
			// unreachable server (connected, so dialog 3) from having no network at all (dialog
			// 7).
			case 10:
				RegistActivity.this.progressDialog.cancel();
				// 网络连接有问题,判断网络是否通畅
				ConnectivityManager cm = (ConnectivityManager) RegistActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					msg.what = 10;
					RegistActivity.this.showDialog(3);
				} else {
					RegistActivity.this.showDialog(7);
					msg.what = 15;
				}
				break;
			case 110:
				RegistActivity.this.progressDialog.cancel();
				Toast.makeText(RegistActivity.this,
						R.string.send_identify_code_fail, Toast.LENGTH_LONG).show();
				break;
			// Success requires a status of "1" (case ignored) and a non-empty code. A missing
			// "status" key leaves status null, which leads to the failure toast.
			case 111:
				RegistActivity.this.progressDialog.cancel();
				JSONObject ret = (JSONObject) msg.obj;
				String status = null;
				try {
					status = ret.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					identifyCodeFromServer = ret.getString("identifyCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (status != null && "1".equalsIgnoreCase(status) && identifyCodeFromServer != null
						&& identifyCodeFromServer.length() > 0) {
					Toast.makeText(RegistActivity.this,
							R.string.send_identify_code_success, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(RegistActivity.this,
							R.string.send_identify_code_fail, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Ids 2, 3 and 7 each build an alert whose single OK button cancels it. Any other id falls
	 * back to the default implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.error_title)
					.setMessage(R.string.login_failed)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.message_title)
					.setMessage(R.string.login_connection_error)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
			break;
		case 7:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.message_title)
					.setMessage(R.string.login_connection_close)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	
	/**
	 * These accessors let other code swap the fields that the click listeners and the registration
	 * runnable read.
	 */
	public EditText getPassword2() {
		return password2;
	}

	public void setPassword2(EditText password2) {
		this.password2 = password2;
	}

	public EditText getIdentifyCode() {
		return identifyCode;
	}

	public void setIdentifyCode(EditText identifyCode) {
		this.identifyCode = identifyCode;
	}
}
