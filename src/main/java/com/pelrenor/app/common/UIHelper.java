package com.pelrenor.app.common;

import android.content.Context;

/**
 * 界面辅助方法
 */
public class UIHelper {

	/**
	 * 获取屏幕宽度
	 * @param context
	 * @return the screen width in pixels
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
