/*
 * Null-safe test that a JSON array holds at least one element.
 */
package com.pelrenor.app.util;

import org.json.JSONArray;

/**
 * 数组工具类
 */
public class ArrayUtil {

	public static boolean isNotEmpty(JSONArray array) {
		return array != null && array.length() > 0;
	}
}
