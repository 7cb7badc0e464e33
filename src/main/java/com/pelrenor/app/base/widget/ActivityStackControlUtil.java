/*
 * Keeps a static list of live activities without duplicates, which finishProgram finishes all at
 * once.
 */
package com.pelrenor.app.base.widget;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存活的Activity列表（MyApplication在创建、销毁时登记）
 */
public class ActivityStackControlUtil {

	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有Activity，退出程序
	 */
	public static void finishProgram() {
		// The loop runs over a copy, so it is not disturbed if remove changes the list while it is
		// running.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// The list is cleared right away, so later destroy callbacks find nothing left to remove.
		activityList.clear();
	}
}
