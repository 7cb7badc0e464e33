package com.pelrenor.app.base.widget;

/**
 * 日志：只记下标签，不输出任何内容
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
