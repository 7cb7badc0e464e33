/*
 * Base for support-library fragments that builds its root view once and reuses it whenever the
 * view is recreated. onCreateView calls initView only on the first pass and detaches the cached
 * root from any earlier parent before returning it. onActivityCreated then finds the title bar
 * inside that view, creates a progress dialog and calls initTitleBar, initData and initEvent in
 * that order, so unlike BaseActivity the title bar is ready before data and events are set up. The
 * forward helpers start activities through the host activity.
 */
package com.pelrenor.app.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrenor.app.R;
import com.pelrenor.app.base.util.MyApplication;
import com.pelrenor.app.base.widget.CustomProgressDialog;
import com.pelrenor.app.base.widget.TitleView;

/**
 * Fragment封装基础类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onActivityCreated; forward depends on it, so it cannot work before that callback.
	 */
	private FragmentActivity mActivity;
	private View mParent;
	protected TitleView mTitleBar;
	protected CustomProgressDialog mProgressDialog;
	public MyApplication mApp;
	private LayoutInflater inflater;
	/**
	 * Kept for the life of the fragment instance, so views and their state survive when
	 * onCreateView runs again.
	 */
	private View rootView;

	protected abstract View initView();

	protected abstract void initEvent();

	protected abstract void initData();

	protected abstract void initTitleBar();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mApp == null)
			mApp = MyApplication.getInstance();
		// Stored before initView runs, so initView can use getInflater; it is null until the first
		// onCreateView call.
		this.inflater = inflater;
		// 根视图只创建一次，重新附加前先从旧父容器移除
		if (this.rootView == null)
		{
			Log.d("FragmentPage", "onCreateView");
			this.rootView = this.initView();
		}
		// A view can have only one parent; without this removal, adding the reused root to a new
		// container throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return this.rootView;
	}

	public LayoutInflater getInflater()
	{
		return this.inflater;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Cached here because it is the Context that forward uses to build intents and play
		// transitions.
		mActivity = getActivity();
		mParent = getView();
		// getView returns the root from onCreateView, so a null root from initView makes this
		// throw NullPointerException; without a title view, mTitleBar is null and the title
		// helpers do nothing.
		mTitleBar = (TitleView) mParent.findViewById(R.id.title);
		// A new dialog is created each time this callback runs, replacing the previous reference.
		mProgressDialog = new CustomProgressDialog(mActivity);
		// The title bar is set up before initData and initEvent, so those hooks may already call
		// setTitle and the button helpers.
		this.initTitleBar();
		this.initData();
		this.initEvent();
	}

	/* 向前 */
	public final void forward(Class<?> cls)
	{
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
			// The intent is built from the host activity because a Fragment is not a Context.
			Intent intent = new Intent(mActivity, cls);
			if (bundle != null)
			{
				intent.putExtras(bundle);
			}
			if (flag > 0)
				intent.addFlags(flag);
			mActivity.startActivity(intent);
			// Applied on the host activity, right after it starts the new screen, matching
			// BaseActivity's transition.
			mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	protected void setTitle(String title)
	{
		if (title != null && mTitleBar != null)
		{
			mTitleBar.setTitle(title);
		}
	}

	protected void setLeftButtonClick(TitleView.OnLeftButtonClickListener leftButtonClickListener)
	{
		// An empty text and drawable id -1 are passed on to TitleView, as in BaseActivity.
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
			// Does nothing when the fragment's layout had no R.id.title view.
			mTitleBar.setRightButton(text, drawableId, rightButtonClickListener);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
}
