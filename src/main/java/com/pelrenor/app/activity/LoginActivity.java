/*
 * Signs a user in and records the session. The login button saves the typed user name, shows a
 * progress dialog and starts a LoginRunnable on a background thread. That thread posts the hashed
 * credentials as JSON and reports the outcome to the handler as code 1, 5 or 10. The handler runs
 * on the main thread, closes the dialog and then acts: on success it copies the user's fields into
 * EtApplication and the "saveUserNamePwd" preferences, and on failure it shows a toast or a
 * connection dialog. A tab number passed in the starting intent is sent on to MainActivity after a
 * successful login.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.bestnew.activity.ForgetPasswordActivity;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.util.Md5Util;
import com.pelrenor.app.util.StringUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private ProgressDialog progressDialog;
	private EditText password;
	private AutoCompleteTextView username;
	private static final String TAG = "LoginActivity";
	/**
	 * Tab to open in MainActivity after login, 1-based; it stays 1 unless the starting intent
	 * carries "tabno".
	 */
	private int tabno=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		Intent intent=getIntent();
		if(intent.hasExtra("tabno")){
			tabno = intent.getExtras().getInt("tabno");
		}
		username = (AutoCompleteTextView) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		
		// Prefills both fields from the same preferences file that the login button and the
		// success handler write to.
		SharedPreferences saveuserNameAndPwdIn = this.getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
		if (saveuserNameAndPwdIn != null) {
			String usernameContent = saveuserNameAndPwdIn.getString("username", "");
			String passwordContent = saveuserNameAndPwdIn.getString("password", "");
			if (usernameContent != null && !"".equals(usernameContent)) {
				username.setText(usernameContent);
			}
			if (passwordContent != null && !"".equals(passwordContent)) {
				password.setText(passwordContent);
			}
		}
		
		// The watcher is added after the prefill so that restoring a saved name does not clear the
		// restored password.
		username.addTextChangedListener(new TextWatcher() {
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                  
            }  
                  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
                // Any edit to the user name, even one character, empties the password field, so a
                // password is never sent with a different name.
                password.setText(""); 
            }
                  
            @Override  
            public void afterTextChanged(Editable s) {  
                  
            }  
        }); 
		
		TextView text_forgetPwdTextView = (TextView) findViewById(R.id.text_forgetPwd);
		text_forgetPwdTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView image_qtfsdlImageView = (ImageView) findViewById(R.id.image_qtfsdl);
		image_qtfsdlImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(LoginActivity.this, "功能正在建设中！", Toast.LENGTH_LONG).show();
			}
		});
		
		Button login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String usernameContent = username.getText().toString();
				// The name is saved and "login" is set false before the request starts; only the
				// success branch of the handler sets it back to true.
				SharedPreferences saveuserNameAndPwdIn = LoginActivity.this.getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
				if(saveuserNameAndPwdIn != null){
					SharedPreferences.Editor editor = saveuserNameAndPwdIn.edit();
					editor.putString("username", usernameContent);
			    	// only the name is kept for the next login; the password is not stored
			    	editor.remove("password");
			    	editor.putBoolean("login", false);
			    	editor.commit();
				}
				// Shown on the main thread, the dialog is cancelled by each handler branch (1, 5
				// and 10), so every path of LoginRunnable must send exactly one message.
				progressDialog = ProgressDialog.show(LoginActivity.this, null,
						"正在登录，请稍后......");
				Thread loginThread = new Thread(new LoginRunnable());
				loginThread.start();
			}
		});

		Button regist = (Button) findViewById(R.id.btn_regist);
		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the alert for each id passed to showDialog; the handler uses 3 when the request fails
	 * while a network is up and 7 when there is none, and any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 2:
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.error_title)
					.setMessage(R.string.login_failed)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
			
		case 3:
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.message_title)
					.setMessage(R.string.login_connection_error)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
			
		case 7:
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.message_title)
					.setMessage(R.string.login_connection_close)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			break;
			
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * Runs off the main thread, so it touches views only by reading their text, and it reports
	 * back through handler alone.
	 */
	class LoginRunnable implements Runnable {
		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username",
						username.getText().toString().trim());
				// Both values are trimmed, and the password is sent only as its Md5Util digest,
				// never as plain text.
				jsonObject.put("password",
						Md5Util.process(password.getText().toString().trim()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Result codes read by handler: 1 means a user object came back, 5 means a null reply,
			// and 10 means the HTTP call threw.
			Message msg = Message.obtain();
			JSONObject user = null;
			try {
				user = HttpClientManager.httpPost("http://203.0.113.10:8080/pelrenor/user/login",
						jsonObject);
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
			// A null result from httpPost counts as rejected credentials (code 5), not as a
			// network fault.
			if (user != null) {
				msg.obj = user;
				msg.what = 1;
			} else {
				msg.what = 5;
			}
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.cancel();
				JSONObject user = (JSONObject) msg.obj;
				if (user != null) {
					EtApplication application = (EtApplication) getApplication();
					// The login flag is set before parsing; if getLong("id") throws, the later
					// puts and the preferences write are skipped, but the activity still finishes.
					EtApplication.setLogin(true);
					try {
						
						application.put("userid", user.getLong("id"));
						application.put("username", user.get("username"));
						application.put("password", user.opt("password"));
						application.put("headImagePath", user.optString("headImagePath"));
						
						// 保存用户真实姓名
						Object tmpObj = user.opt("realname");
						String nickName;
						if (tmpObj != null) {
							nickName = tmpObj.toString();
							if (StringUtil.isEmpty(nickName)) {
								nickName = user.getString("username");
							}
						} else {
							nickName = user.getString("username");
						}
						application.put("nickname", nickName);
						SharedPreferences saveuserNameAndPwdIn = LoginActivity.this.getSharedPreferences("saveUserNamePwd", MODE_PRIVATE);
						if(saveuserNameAndPwdIn != null){
							SharedPreferences.Editor editor = saveuserNameAndPwdIn.edit();
							
							editor.putBoolean("login", true);
							editor.putLong("userid", user.getLong("id"));
							editor.putString("headImagePath", user.optString("headImagePath"));
							editor.putString("nickname", nickName);
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 从HomeActivity带tabno来的，登录后进入MainActivity的该页
					if (getIntent().hasExtra("tabno")) {
						Intent main = new Intent(LoginActivity.this, MainActivity.class);
						main.putExtra("tabno", tabno);
						startActivity(main);
					}
					LoginActivity.this.finish();
				}
				break;
			case 5:
				progressDialog.cancel();
				Toast.makeText(LoginActivity.this, R.string.login_failed,
						Toast.LENGTH_LONG).show();
				break;
				
			case 10:
				progressDialog.cancel();
				// Code 10 alone doesn't say whether the device is offline, so the active network
				// decides between dialog 7 (no connection) and dialog 3 (request failed while
				// connected).
				ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					LoginActivity.this.showDialog(7);
					msg.what = 15;
				} else {
					msg.what = 10;
					LoginActivity.this.showDialog(3);
				}
				break;
			}
		}
	};
}
