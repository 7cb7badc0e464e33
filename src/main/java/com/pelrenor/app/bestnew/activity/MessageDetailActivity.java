/*
 * Shows a single message's text passed in the msgDetail intent extra, with a back button in the
 * title bar. Both that button and the system back key leave through UsualAffect.exitAct.
 */
package com.pelrenor.app.bestnew.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;

public class MessageDetailActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener{
	private ImageView left_btn;
	private TextView title_text;
	private TextView msgDetail;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				UsualAffect.exitAct(this);
				break;
		}
	}
	
	@Override
	public void onBackPressed(){
		UsualAffect.exitAct(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initTitleBar() {}

	/**
	 * Sets the layout and fills the text view directly from the intent; with no extra, the text is
	 * set to null.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.new_activity_msg_detail);
		
		left_btn = (ImageView) findViewById(R.id.left_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		msgDetail = (TextView) findViewById(R.id.msg_detail_txt);
		
		String strMsg = getIntent().getStringExtra("msgDetail");
		msgDetail.setText(strMsg);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvent() {
		// Routes taps on the back button to onClick, which handles only that id.
		left_btn.setOnClickListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to default handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
