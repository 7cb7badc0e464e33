/*
 * Null-safe string checks for emptiness and for an 11-digit mobile number starting with 1.
 */
package com.pelrenor.app.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** 手机号：1开头的11位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 是否手机号码
	 */
	public static boolean isMobile(String str) {
		// The match must cover the whole string, so 13800000001 passes but a 12-digit or
		// +86-prefixed number fails.
		return str != null && MOBILE.matcher(str).matches();
	}
}
