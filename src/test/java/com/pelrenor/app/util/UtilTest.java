package com.pelrenor.app.util;

import static org.junit.Assert.assertEquals;

import com.pelrenor.app.base.widget.sectindexlist.MySectionIndexer;

import java.util.ArrayList;

import org.junit.Test;

public class UtilTest {

	/** Same earth radius as BDDistanceUtil. */
	private static final double R = 6370693.5;

	/** Great-circle (haversine) distance, an independent reference for nearby points. */
	private static double haversine(double lon1, double lat1, double lon2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * R * Math.asin(Math.sqrt(a));
	}

	@Test
	public void shortDistanceInWuhan() {
		// 0.001 degree of latitude due north: R * 0.001 * pi / 180 = 111.19 m.
		assertEquals(111.19, BDDistanceUtil.GetShortDistance(114.305, 30.593, 114.305, 30.594), 0.01);
		// 0.001 degree north-east at Wuhan's latitude: 146.71 m on the great circle.
		double expected = haversine(114.305, 30.593, 114.306, 30.594);
		assertEquals(146.71, expected, 0.01);
		assertEquals(expected, BDDistanceUtil.GetShortDistance(114.305, 30.593, 114.306, 30.594), 0.05);
		// Across the 180th meridian the short way round is taken: 0.002 degree of longitude at the equator.
		assertEquals(R * Math.toRadians(0.002), BDDistanceUtil.GetShortDistance(179.999, 0, -179.999, 0), 0.01);
	}

	@Test
	public void gcjToBd() {
		// GCJ-02 (30.593, 114.305) in Wuhan. Expected BD-09 worked out with the published formula:
		// z = sqrt(114.305^2 + 30.593^2) + 0.00002 * sin(30.593 * x_pi),
		// theta = atan2(30.593, 114.305) + 0.000003 * cos(114.305 * x_pi), x_pi = pi * 3000 / 180,
		// bd_lat = z * sin(theta) + 0.006 = 30.5986669164, bd_lon = z * cos(theta) + 0.0065 = 114.3115817276.
		ArrayList<Double> bd = MapCoordinateUtil.bd_encrypt(30.593, 114.305);
		assertEquals(30.5986669164, bd.get(0), 1e-9);
		assertEquals(114.3115817276, bd.get(1), 1e-9);
	}

	@Test
	public void sectionIndexer() {
		// "#" has no rows, "A" rows 0-1, "B" rows 2-4.
		MySectionIndexer indexer = new MySectionIndexer(new String[] { "#", "A", "B" }, new int[] { 0, 2, 3 });
		assertEquals(-1, indexer.getPositionForSection(0));
		assertEquals(0, indexer.getPositionForSection(1));
		assertEquals(2, indexer.getPositionForSection(2));
		assertEquals(1, indexer.getSectionForPosition(0));
		assertEquals(1, indexer.getSectionForPosition(1));
		assertEquals(2, indexer.getSectionForPosition(2));
		assertEquals(2, indexer.getSectionForPosition(4));
	}
}
