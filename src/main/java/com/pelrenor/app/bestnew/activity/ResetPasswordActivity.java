/*
 * Resets a user's password in two server round trips, starting from the phone number that the
 * launching intent carries as the "phoneNum" extra. When chkPwd accepts both fields, doReset posts
 * the phone number to look up the user id. A "1" status with an id calls updPwd, which posts that
 * id together with Md5Util.process of the new password. A second "1" status opens LoginActivity
 * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen; most other outcomes show a toast.
 * initView fills the view fields and phoneNum, and initEvent dereferences those fields, so it
 * needs initView to have run first.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.activity.LoginActivity;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.util.Md5Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener
{

    /**
     * Back arrow in the layout; tapping it leaves through UsualAffect.exitAct, the same path the
     * system back key takes.
     */
    private ImageView left_btn;
    private Button btnOK;
    private EditText newPwd;
    private EditText repeatPwd;
    /**
     * Read once in initView and sent as the "username" value in the id lookup.
     */
    private String phoneNum;


    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    protected void initTitleBar()
    {

    }


    @Override
    protected void initView()
    {
        setContentView(R.layout.new_activity_reset_pwd);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        btnOK = (Button) findViewById(R.id.rePwd_btn_ok);
        newPwd = (EditText) findViewById(R.id.rePwd_new_pwd);
        repeatPwd = (EditText) findViewById(R.id.rePwd_repeat_pwd);
        // Requires the launching intent to carry extras, because getExtras() is dereferenced
        // directly; a missing "phoneNum" key makes getString return null.
        phoneNum  = (this.getIntent().getExtras()).getString("phoneNum");
    }


    @Override
    protected void initData()
    {

    }


    @Override
    protected void initEvent()
    {
        // This activity is the click listener for both buttons, and onClick tells them apart by
        // view id.
        left_btn.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }


    /**
     * Routes the system back key through UsualAffect.exitAct instead of the default finish, so it
     * matches the on-screen arrow.
     */
    @Override
    public void onBackPressed()
    {
        UsualAffect.exitAct(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn:
                UsualAffect.exitAct(ResetPasswordActivity.this);
                break;
            case R.id.rePwd_btn_ok:
                // chkPwd shows its own centered toast for whichever rule failed, so a false result
                // needs nothing more here.
                if (chkPwd())
                {
                    doReset();
                }
                break;
        }
    }


    /**
     * Step one of two: looks up the user id for phoneNum. Only a successful lookup leads to
     * updPwd.
     */
    private void doReset()
    {

        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("username", phoneNum);
            // postJSON declares UnsupportedEncodingException, which is caught below along with
            // JSONException from put. The LoadDatahandler callbacks run wrapped in a
            // LoadResponseLoginouthandler.
            RequstClient.postJSON(
                    "http://203.0.113.10:8080/pelrenor/user/yid", jsonObj,
                    new LoadResponseLoginouthandler(
                            mAct,
                            new LoadDatahandler(mAct)
                            {

                                @Override
                                public void onStart()
                                {
                                    super.onStart();
                                }


                                @Override
                                public void onSuccess(String data)
                                {
                                    super.onSuccess(data);
                                    try
                                    {
                                        JSONObject jObj = new JSONObject(data);
                                        String status = jObj.getString("status");
                                        // Only a status of exactly "1" goes on to updPwd.
                                        // getString turns a numeric 1 into "1", so
                                        // {"status":1,"id":"42"} calls updPwd("42"). A missing
                                        // "status" or "id" key throws JSONException and shows the
                                        // failure toast.
                                        if ("1".equals(status))
                                        {
                                            String userId = jObj.getString("id");
                                            updPwd(userId);
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        Toast.makeText(mAct, "更改密码失败", Toast.LENGTH_SHORT).show();
                                    }

                                }


                                @Override
                                public void onFailure(String error, String message)
                                {
                                    super.onFailure(error, message);
                                    // Only the error code appears in the toast; message is passed
                                    // on to super and not shown.
                                    Toast.makeText(mAct, "Error=" + error, Toast.LENGTH_SHORT).show();

                                }


                                @Override
                                public void onFinish()
                                {
                                    super.onFinish();
                                }

                            }
                    )
            );

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Step two: sends the user id with the processed new password. The password is read from the
     * field when the lookup reply arrives, not at the moment chkPwd validated it.
     */
    private void updPwd(String userId)
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("userId", userId);
            jsonObj.put("password", Md5Util.process(newPwd.getText().toString()));
            RequstClient.postJSON(
                    "http://203.0.113.10:8080/pelrenor/user/updateInfo", jsonObj,
                    new LoadResponseLoginouthandler(
                            mAct,
                            new LoadDatahandler(mAct)
                            {

                                @Override
                                public void onStart()
                                {
                                    super.onStart();
                                }


                                @Override
                                public void onSuccess(String data)
                                {
                                    super.onSuccess(data);
                                    try
                                    {
                                        JSONObject jObj = new JSONObject(data);
                                        String status = jObj.getString("status");
                                        // A "1" status shows the success toast and returns to
                                        // login. Any other status shows the centered failure toast
                                        // and keeps this screen open for another try.
                                        if ("1".equals(status))
                                        {
                                            Toast toast = Toast.makeText(ResetPasswordActivity.this, "更改密码成功", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除目标activity之上的所有activity
                                            startActivity(intent);
                                            // finish() closes this screen even when no
                                            // LoginActivity was already on the stack, because
                                            // CLEAR_TOP only removes activities above an existing
                                            // instance of the target.
                                            ResetPasswordActivity.this.finish();
                                        }
                                        else
                                        {
                                            Toast toast = Toast.makeText(ResetPasswordActivity.this, "更改密码失败", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        Toast.makeText(mAct, "更改密码失败", Toast.LENGTH_SHORT).show();
                                    }

                                }


                                @Override
                                public void onFailure(String error, String message)
                                {
                                    super.onFailure(error, message);
                                    Toast.makeText(mAct, "Error=" + error, Toast.LENGTH_SHORT).show();

                                }


                                @Override
                                public void onFinish()
                                {
                                    super.onFinish();
                                }

                            }
                    )
            );

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Returning false leaves every key event unconsumed, so the view's normal key handling still
     * runs.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent)
    {
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {

    }


    /**
     * Applies the rules in a fixed order and stops at the first failure, showing one centered
     * toast for it. The order is: first field non-empty, its length between 6 and 20 characters
     * inclusive, repeat field non-empty, then both equal. For example, "abc12" fails on length 5,
     * while "abc123" against "abc124" fails only at the equality check.
     */
    private boolean chkPwd()
    {
        boolean bRet = true;

        String pwd1 = newPwd.getText().toString();
        String pwd2 = repeatPwd.getText().toString();

        if (pwd1 == null || pwd1.length() == 0)
        {
            Toast toast = Toast.makeText(ResetPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            bRet = false;
        }
        else
        {
            // Length counts UTF-16 chars, so lengths 6 and 20 both pass and only 5 or fewer, or 21
            // or more, are rejected.
            if (pwd1.length() < 6)
            {
                Toast toast = Toast.makeText(ResetPasswordActivity.this, "密码长度要大于等于6位", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                bRet = false;
            }
            else if (pwd1.length() > 20)
            {
                Toast toast = Toast.makeText(ResetPasswordActivity.this, "密码长度不能超过20位", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                bRet = false;
            }
            else
            {
                // The repeat field is checked only after the first field has passed every length
                // rule.
                if (pwd2 ==null || pwd2.length() == 0)
                {
                    Toast toast = Toast.makeText(ResetPasswordActivity.this, "请重复输入密码", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    bRet = false;
                }
                else
                {
                    // Exact, case-sensitive comparison, so "Abc123" and "abc123" count as
                    // different.
                    if (!pwd1.equals(pwd2))
                    {
                        Toast toast = Toast.makeText(ResetPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        bRet = false;
                    }
                }
            }
        }

        return bRet;
    }
}
