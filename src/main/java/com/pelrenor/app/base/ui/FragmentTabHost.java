/*
 * Extends the support FragmentTabHost so that a listener set from outside hears about a tab change
 * only after the fragment switch has actually run. setOnTabChangedListener keeps the listener in a
 * field here. onTabChanged lets the parent commit its transaction, executes pending transactions
 * at once, and only then calls the stored listener.
 */
package com.pelrenor.app.base.ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * 底部标签页。与support包的FragmentTabHost相同，只是外部设置的切换监听
 * 在新标签的Fragment建好视图之后才调用。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

	private FragmentManager mFragmentManager;
	private OnTabChangeListener mOnTabChangeListener;

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		// setup must run before tabs change. Otherwise mFragmentManager stays null and the
		// listener is called before the new fragment's transaction executes.
		mFragmentManager = manager;
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		// The listener is stored here instead of being passed up, so that onTabChanged below can
		// call it after the switch.
		mOnTabChangeListener = l;
	}

	@Override
	public void onTabChanged(String tabId) {
		// 父类提交切换事务，这里立即执行，让新Fragment先创建视图
		super.onTabChanged(tabId);
		if (mFragmentManager != null) {
			mFragmentManager.executePendingTransactions();
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}
}
