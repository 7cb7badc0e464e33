/*
 * Base for activities that fixes the setup order in onCreate and routes title and navigation
 * helpers to a shared title bar. onCreate runs initView, initEvent and initData, then looks up
 * R.id.title and calls initTitleBar; every title and button helper does nothing unless that view
 * was found. The forward overloads start another activity with optional extras and flags and play
 * a push-left transition. Back presses close the shared waiting dialog and hand exiting to
 * UsualAffect instead of the default handling.
 */
package com.pelrenor.app.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.util.MyApplication;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.base.util.WaitingView;
import com.pelrenor.app.base.widget.CustomProgressDialog;
import com.pelrenor.app.base.widget.MyLogger;
import com.pelrenor.app.base.widget.TitleView;

/**
 * Activity封装基础类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener
{
	private MyLogger logger = MyLogger.getLogger("BaseActivity");
	protected BaseActivity mAct;
	protected TitleView mTitleBar;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Filled from MyApplication.getInstance in onCreate unless a subclass already set it.
	 */
	public MyApplication mApp;

	protected abstract void initView();
	protected abstract void initEvent();
	protected abstract void initData();
	protected abstract void initTitleBar();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mAct = this;
		if (mApp == null)
			mApp = MyApplication.getInstance();
		// initView has to set the content view, because the title bar lookup below searches it;
		// mTitleBar is still null during these three hooks, so setTitle and the button helpers
		// called from them do nothing.
		this.initView();
		this.initEvent();
		this.initData();
		View view = this.findViewById(R.id.title);
		// The cast throws ClassCastException if a view with this id exists but is not a TitleView.
		if (view != null)
			mTitleBar = (TitleView) view;
		this.initTitleBar();
	}

	/* 提示信息 */
	protected void showToast(CharSequence text)
	{
		showToast(text, Toast.LENGTH_SHORT);
	}

	/* 提示信息 */
	protected void showToast(CharSequence text, int duration)
	{
		Toast.makeText(mAct, text, duration).show();
	}

	/* 向前 */
	public final void forward(Class<?> cls)
	{
		// -1 means no extra intent flags, since the three-argument form adds flags only when they
		// are positive.
		forward(cls, null, -1);
	}

	/* 向前 */
	public final void forward(Class<?> cls, Bundle bundle)
	{
		forward(cls, bundle, -1);
	}

	/* 向前 */
	public final void forward(Class<?> cls, Bundle bundle, int flag)
	{
		if (cls != null)
		{
			Intent intent = new Intent(this, cls);
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			// Only positive values are added, so the -1 passed by the shorter overloads adds none.
			if (flag > 0)
				intent.addFlags(flag);
			startActivity(intent);
			// Called right after startActivity so the slide animation applies to this transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	protected void setTitle(String title)
	{
		if (title != null && mTitleBar != null)
		{
			mTitleBar.setTitle(title);
		}
	}

	protected void setLeftButtonDefaultClick()
	{
		setLeftButtonClick(null);
	}

	protected void setLeftButtonClick(TitleView.OnLeftButtonClickListener leftButtonClickListener)
	{
		// An empty text and, through the next overload, drawable id -1 are passed on to
		// TitleView.setLeftButton.
		setLeftButtonClick("", leftButtonClickListener);
	}

	protected void setLeftButtonClick(String text, TitleView.OnLeftButtonClickListener leftButtonClickListener)
	{
		setLeftButtonClick(text, -1, leftButtonClickListener);
	}

	protected void setLeftButtonClick(int drawableId, TitleView.OnLeftButtonClickListener leftButtonClickListener)
	{
		setLeftButtonClick("", drawableId, leftButtonClickListener);
	}

	protected void setLeftButtonClick(String text, int drawableId, TitleView.OnLeftButtonClickListener leftButtonClickListener)
	{
		if (mTitleBar != null)
		{
			// Text, drawable and listener all go to TitleView; how empty text, -1 or a null
			// listener render is decided there.
			mTitleBar.setLeftButton(text, drawableId, leftButtonClickListener);
		}
	}

	protected void setRightButtonClick(TitleView.OnRightButtonClickListener rightButtonClickListener)
	{
		setRightButtonClick("", rightButtonClickListener);
	}

	protected void setRightButtonClick(String text, TitleView.OnRightButtonClickListener rightButtonClickListener)
	{
		setRightButtonClick(text, -1, rightButtonClickListener);
	}

	protected void setRightButtonClick(int drawableId, TitleView.OnRightButtonClickListener rightButtonClickListener)
	{
		setRightButtonClick("", drawableId, rightButtonClickListener);
	}

	protected void setRightButtonClick(String text, int drawableId, TitleView.OnRightButtonClickListener rightButtonClickListener)
	{
		if (mTitleBar != null)
		{
			// Mirrors the left-button path; nothing happens if no title view was found in
			// onCreate.
			mTitleBar.setRightButton(text, drawableId, rightButtonClickListener);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Closes the shared waiting dialog first so it does not outlive this screen.
		WaitingView.stopProgressDialog();
		// super.onBackPressed is not called, so whether and how the activity closes depends on
		// UsualAffect.exitAct.
		UsualAffect.exitAct(this);
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onRestart(){
		super.onRestart();
	}
}
