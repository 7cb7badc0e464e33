package com.pelrenor.app.base.widget;

/**
 * 日志，按标签经android.util.Log输出
 */
public class MyLogger {

	private final String tag;

	private MyLogger(String tag) {
		this.tag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}
}
