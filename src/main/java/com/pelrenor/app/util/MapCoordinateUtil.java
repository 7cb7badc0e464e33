/*
 * Converts a GCJ-02 point to BD-09 by nudging its polar radius and angle and then shifting the
 * result.
 */
package com.pelrenor.app.util;

import java.util.ArrayList;

/**
 * 坐标转换
 */
public class MapCoordinateUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 火星坐标(GCJ-02)转百度坐标(BD-09)
	 *
	 * @return [百度纬度, 百度经度]
	 */
	public static ArrayList<Double> bd_encrypt(double lat, double lon) {
		double x = lon;
		double y = lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double bdLon = z * Math.cos(theta) + 0.0065;
		double bdLat = z * Math.sin(theta) + 0.006;
		// Latitude goes in first and longitude second, so callers read get(0) as latitude.
		ArrayList<Double> result = new ArrayList<Double>();
		result.add(bdLat);
		result.add(bdLon);
		return result;
	}
}
