/*
 * Edits the user's nickname. The screen opens prefilled from the "nickName" extra, and the OK
 * button rejects blank input before updNickname sends userId and realname to the profile update
 * service. On status "1" it stores the name in EtApplication and in the "saveUserNamePwd"
 * preferences under "nickname" and finishes, returning to the caller. Other outcomes leave the
 * screen open.
 */
package com.pelrenor.app.bestnew.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.common.EtApplication;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 昵称修改
 * 
 */
public class RenameActivity extends BaseActivity {

    private Button btnOK;
    private EditText editName;
    private String nickName = "";
    private EtApplication etApp;

    @Override
    protected void initView() {
        setContentView(R.layout.new_activity_rename);
        etApp = (EtApplication) getApplication();
        // 得到传递信息
        nickName = getIntent().getExtras().getString("nickName");
        // The line above needs the launching intent to carry a "nickName" extra; without it
        // nickName is null and the length check below fails.
        editName = (EditText) findViewById(R.id.rename_txt);
        editName.setText(nickName);
        // Puts the cursor at the end of the text but no further than position 30; a 12-character
        // name gives 12, and a 40-character name gives 30.
        int i = nickName.length() <= 30 ? nickName.length() : 30;
        editName.setSelection(i);
        btnOK = (Button) findViewById(R.id.rename_bt_ok);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        btnOK.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    public void onClick(View v) {
        Toast toast;
        switch (v.getId()) {
            case R.id.rename_bt_ok:
                // Names made only of whitespace fail the trim check, show a centered toast and
                // send no request.
                nickName = editName.getText().toString();
                // 不能为空
                if (nickName == null || nickName.trim().length() == 0) {
                    toast = Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT);
                    // 显示toast信息
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // 执行修改昵称
                updNickname();
                break;
            default:
                break;
        }
    }

    /**
     * 修改昵称
     */
    private void updNickname() {
        // The request body carries the user id as a string and the new name under "realname".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", String.valueOf(etApp.getUserid()));
            jsonObj.put("realname", nickName);
            RequstClient.postJSON("http://203.0.113.10:8080/pelrenor/user/updateInfo", jsonObj,
                    new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);

                            try {
                                JSONObject jObj = null;
                                jObj = new JSONObject(data);
                                String strStatus = jObj.getString("status");
                                // Only status "1" updates local state and closes the screen; any
                                // other status leaves the screen open with no message.
                                if ("1".equals(strStatus)) {
                                    etApp.put("nickname", nickName);
                                    getSharedPreferences("saveUserNamePwd", MODE_PRIVATE).edit()
                                            .putString("nickname", nickName).commit();
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or has no "status", is reported
                                // as a failed rename.
                                Toast.makeText(mAct, "昵称修改失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String error, String message) {
                            super.onFailure(error, message);

                            // A transport failure shows the error code; the entered text stays so
                            // the user can retry.
                            Toast.makeText(mAct, "Error=" + error,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                        }
                    }));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

}
