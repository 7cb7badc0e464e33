/*
 * Exits the program by finishing every activity recorded in ActivityStackControlUtil.
 */
package com.pelrenor.app.base.common;

import com.pelrenor.app.base.widget.ActivityStackControlUtil;

/**
 * 程序退出管理
 */
public class AppManager {

	/**
	 * 退出程序：关闭所有存活的Activity
	 */
	public void onTerminate() {
		ActivityStackControlUtil.finishProgram();
	}
}
