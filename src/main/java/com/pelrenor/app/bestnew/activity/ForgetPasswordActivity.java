/*
 * Handles the forgot-password screen: the user types a phone number, asks the server for a
 * verification code, then enters that code to move on to resetting the password. getCode posts the
 * number as JSON and, when the response status is "1", stores the returned code in correctCode.
 * doNext validates the phone number and the typed code against correctCode, then opens
 * ResetPasswordActivity carrying the trimmed number. correctCode is the only state shared between
 * the two, so doNext can succeed only after a getCode response has arrived.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener{

	private ImageView left_btn;
	private Button btn_getCode,btn_next;
	private AutoCompleteTextView phoneNm;
	private EditText idCode;
	//服务器返回的验证码
	private String correctCode="";

	@Override
	protected void initTitleBar() {
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_forget_pwd);
		left_btn = (ImageView) this.findViewById(R.id.left_btn);
		btn_getCode = (Button) this.findViewById(R.id.fpw_btn_getcode);
		btn_next = (Button) this.findViewById(R.id.fpw_btn_next);
		phoneNm = (AutoCompleteTextView)this.findViewById(R.id.fpw_phone_num);
		idCode = (EditText)this.findViewById(R.id.fpw_id_code);
	}
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvent() {
		left_btn.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	/**
	 * Routes clicks from the back button, the get-code button and the next button, all registered
	 * in initEvent.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			UsualAffect.exitAct(this);
			break;
		case R.id.fpw_btn_getcode:
			getCode();
			break;
		case R.id.fpw_btn_next:
			doNext();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onBackPressed(){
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
	public void onResume(){
		super.onResume();
	}

	private void getCode(){
		// Cleared first so that a code from an earlier request cannot pass doNext while this one
		// is pending or after it fails. Because doNext rejects blank input before comparing, an
		// empty correctCode never matches.
		correctCode="";
		JSONObject jsonObj=new JSONObject();
		try {
			// The number is sent exactly as typed, untrimmed; format checks happen only later in
			// doNext.
			jsonObj.put("mobile", phoneNm.getText().toString());
			// The response goes to the nested LoadDatahandler, wrapped in a
			// LoadResponseLoginouthandler built from mAct.
			RequstClient.postJSON("http://203.0.113.10:8080/pelrenor/user/identifyCode", jsonObj,
					new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct) {
					@Override
					public void onStart() {
						super.onStart();
						
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject jObj = new JSONObject(data);
							// Only status "1" stores the code. If the status or identifyCode key
							// is missing, the JSONException is swallowed and no toast is shown.
							if("1".equals(jObj.getString("status"))){
								correctCode=jObj.getString("identifyCode");
								Toast toast = Toast.makeText(ForgetPasswordActivity.this, "已成功发送验证码", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}else{
								Toast toast = Toast.makeText(ForgetPasswordActivity.this, "发送验证码失败", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// Transport-level failure: shows the raw error text and leaves correctCode
						// empty.
						Toast.makeText(mAct, "Error="+ error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
					}));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException ex) {
					// The encoding exception can only come from postJSON, because put throws only
					// JSONException.
					ex.printStackTrace();
				}
	}
	
	private void doNext(){
		String strPhoneNum=phoneNm.getText().toString();
		String strIdCd=idCode.getText().toString();
		// The checks run in order (empty phone, phone format, empty code, code mismatch), and the
		// first failure shows a centred toast and returns.
		if(strPhoneNum ==null || strPhoneNum.trim().length()==0 ){
			Toast toast = Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}else if(!isPhoneNum(strPhoneNum.trim())){
			Toast toast = Toast.makeText(this, "手机号不合法", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}if(strIdCd ==null || strIdCd.trim().length()==0 ){
			Toast toast = Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}else if(!strIdCd.trim().equals(correctCode)){
			Toast toast = Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		Intent intent = new Intent(this,ResetPasswordActivity.class);
		// With NO_HISTORY, the reset screen leaves no back-stack entry once the user navigates
		// away from it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Bundle bundle = new Bundle();
		// The receiving activity has to read the number under the key "phoneNum".
		bundle.putString("phoneNum", strPhoneNum.trim());
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
	/**手机号验证
	 * 
	 * @param  phoneNum
	 * @return 验证通过返回true
	 */
	private boolean isPhoneNum(String phoneNum) {
		// Accepts exactly 11 digits starting with 1: "13800000000" matches, while "+8613800000000"
		// and the 10-digit "1380000000" do not.
		String regex = "^[1][0-9]{10}$";
		return Pattern.compile(regex).matcher(phoneNum).matches();
	}
}
