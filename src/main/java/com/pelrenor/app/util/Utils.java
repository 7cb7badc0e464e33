/*
 * Holds a near-zero test for coordinates and a click debounce kept in one static timestamp.
 */
package com.pelrenor.app.util;

/**
 * 通用工具类
 */
public class Utils {

	private static final double EPSILON = 1e-9;

	/** 两次点击的最小间隔（毫秒） */
	private static final long CLICK_INTERVAL = 800;

	private static long lastClickTime;

	/**
	 * 数值是否为0（坐标为0表示尚未定位）
	 */
	public static boolean isEqualZero(double value) {
		return Math.abs(value) < EPSILON;
	}

	/**
	 * 是否快速重复点击：距上次点击不到800毫秒
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < CLICK_INTERVAL;
		// The time is stored even for a fast click, so taps every 500 ms keep failing until an 800
		// ms gap occurs.
		lastClickTime = time;
		return fast;
	}
}
