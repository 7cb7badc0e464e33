/*
 * Pairs finish or startActivity with the app's slide animations for leaving and opening screens.
 */
package com.pelrenor.app.base.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrenor.app.R;

/**
 * 常用的界面跳转效果
 */
public class UsualAffect {

	/**
	 * 关闭界面，向右滑出
	 */
	public static void exitAct(Activity activity) {
		activity.finish();
		// overridePendingTransition has to follow finish directly to apply to this transition.
		activity.overridePendingTransition(R.anim.push_left_in2, R.anim.push_left_out2);
	}

	/**
	 * 打开界面并带上参数，与BaseActivity.forward相同
	 */
	public static void forward(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		// A null bundle starts the target with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
