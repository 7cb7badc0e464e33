/*
 * Sends a text message to another user, taking the recipient's name, recipient id and sender id
 * from the launching intent. Tapping the confirm button posts both ids with the contents of the
 * text field. A "success" value of "1" in the reply shows a centered confirmation and closes the
 * screen. Any other value, or a reply that can't be parsed, shows a failure toast and keeps the
 * screen open; a transport failure toasts the error code. The back key and the back arrow both
 * leave through UsualAffect.exitAct.
 */
package com.pelrenor.app.bestnew.activity;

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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener
{

    private ImageView left_btn;
    private TextView title_text;
    private Button btnOK;
    /**
     * Declared as a TextView even though it serves as the input field; only getText is used, so
     * any TextView subclass bound to that id works.
     */
    private TextView msgDetail;
    /**
     * Recipient and sender ids from the "friendId" and "myId" extras. Each is null when its extra
     * is absent.
     */
    private String toId;
    private String fromId;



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
        setContentView(R.layout.new_activity_send_msg);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        title_text = (TextView) findViewById(R.id.send_msg_title_text);
        msgDetail = (TextView) findViewById(R.id.send_msg_detail_txt);
        btnOK = (Button) findViewById(R.id.send_msg_btn_ok);
        String toName =  getIntent().getStringExtra("friendName");
        toId = getIntent().getStringExtra("friendId");
        fromId = getIntent().getStringExtra("myId");
        // The recipient's name from the "friendName" extra is only displayed as the title and is
        // never sent.
        title_text.setText(toName);
    }


    @Override
    protected void initData()
    {
    }


    @Override
    protected void initEvent()
    {
        left_btn.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }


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
                UsualAffect.exitAct(SendMessageActivity.this);
                break;
            case R.id.send_msg_btn_ok:
                // There is no local validation, so an empty field is posted as an empty "message"
                // string.
                sendMsg();
                break;
        }
    }


    private void sendMsg()
    {

        JSONObject jsonObj = new JSONObject();
        try
        {
            // On Android, JSONObject.put with a null value removes the key, so an absent id is
            // left out of the request rather than sent as null.
            jsonObj.put("userId", fromId);
            jsonObj.put("toUserId", toId);
            jsonObj.put("message", msgDetail.getText().toString());
            // The anonymous LoadDatahandler runs inside a LoadResponseLoginouthandler. Of its
            // callbacks, only onSuccess and onFailure add behavior beyond calling super.
            RequstClient.postJSON("http://203.0.113.10:8080/pelrenor/message/lt_addMessage", jsonObj,
                    new LoadResponseLoginouthandler(mAct, new LoadDatahandler(mAct)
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
                                // The outcome is read from the "success" key, not "status".
                                // getString turns a numeric 1 into "1", so both {"success":1} and
                                // {"success":"1"} count as sent.
                                String status = jObj.getString("success");
                                if ("1".equals(status))
                                {
                                    Toast toast = Toast.makeText(SendMessageActivity.this, "消息发送成功", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // The screen finishes only on success, so after a failure the
                                    // typed text is still there for a retry.
                                    SendMessageActivity.this.finish();
                                }
                                else
                                {
                                    Toast.makeText(mAct, "消息发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e)
                            {
                                Toast.makeText(mAct, "消息发送失败", Toast.LENGTH_SHORT).show();
                            }
                        }


                        @Override
                        public void onFailure(String error, String message)
                        {
                            super.onFailure(error, message);
                            // Only the error code is shown; message goes to super and is not
                            // displayed.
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
     * Returning false leaves key events unconsumed.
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
}
