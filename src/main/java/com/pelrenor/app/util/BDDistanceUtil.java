/*
 * Computes an approximate distance in metres between two longitude/latitude points by treating the
 * small patch between them as flat.
 */
package com.pelrenor.app.util;

/**
 * 两点间距离（移植百度API后使用的自有算法）
 */
public class BDDistanceUtil {

	private static final double DEF_PI = Math.PI;
	private static final double DEF_2PI = 2 * Math.PI;
	private static final double DEF_PI180 = Math.PI / 180.0;
	/** 地球半径（米） */
	private static final double DEF_R = 6370693.5;

	/**
	 * 近距离两点间的距离（米）：把球面上的小范围看作平面
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double ew1 = lon1 * DEF_PI180;
		double ns1 = lat1 * DEF_PI180;
		double ew2 = lon2 * DEF_PI180;
		double ns2 = lat2 * DEF_PI180;
		// 经度差，跨180度经线时取另一侧
		double dew = ew1 - ew2;
		if (dew > DEF_PI) {
			dew = DEF_2PI - dew;
		} else if (dew < -DEF_PI) {
			dew = DEF_2PI + dew;
		}
		// The east-west metres are scaled by the cosine of the first latitude. For example, two
		// points 0.001° of latitude apart give dy ≈ 6370693.5 × 1.745e-5 ≈ 111 m.
		double dx = DEF_R * Math.cos(ns1) * dew; // 东西方向
		double dy = DEF_R * (ns1 - ns2); // 南北方向
		return Math.sqrt(dx * dx + dy * dy);
	}
}
