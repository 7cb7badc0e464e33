/*
 * Reads map geometry from JSON: a list of paths, each a flat list of numbers, plus the integers
 * type and hard taken from a nested "ext" object. convertGDToBD then rewrites the coordinates of
 * the first path in place using MapCoordinateUtil.bd_encrypt.
 */
package com.pelrenor.app.bestnew.models;

import com.pelrenor.app.util.MapCoordinateUtil;
import com.pelrenor.app.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapItem {
	// coords
	private ArrayList<ArrayList<Double>> points;
	// 类型
	private int type;
	private int hard;

	public static MapItem initWithAttributes(JSONObject obj)
			throws JSONException {
		MapItem mapItem = new MapItem();
		mapItem.points = new ArrayList<ArrayList<Double>>();
		// Inner arrays that are empty are skipped. An element that is not an array makes
		// getJSONArray throw, which ends the whole parse.
		JSONArray points = obj.optJSONArray("points");
		if (points != null && points.length() > 0) {
			int pathCount = points.length();
			for (int i = 0; i < pathCount; i++) {
				JSONArray pointArray = points.getJSONArray(i);
				if (pointArray != null && pointArray.length() > 0) {
					ArrayList<Double> path = new ArrayList<Double>();
					int pointCount = pointArray.length();
					for (int j = 0; j < pointCount; j++) {
						path.add(pointArray.optDouble(j));
					}
					mapItem.points.add(path);
				}
			}
		}

		JSONObject ext = obj.optJSONObject("ext");
		if (ext != null) {
			String value = ext.optString("type");
			if (!StringUtil.isEmpty(value)) {
				// ext values arrive as strings; a missing value leaves the field at 0, and text
				// that is not an integer, such as "2.5", throws NumberFormatException.
				mapItem.type = Integer.valueOf(value);
			}
			value = ext.optString("hard");
			if (!StringUtil.isEmpty(value)) {
				mapItem.hard = Integer.valueOf(value);
			}
		}

		return mapItem;
	}

	/**
	 * Only path 0 is converted, and it is changed in place. Values sit in pairs with longitude
	 * first, so size 5 gives nPtLen 2 and the trailing value is left alone. Each pair is passed in
	 * as (lat, lon) and the result is written back the same way.
	 */
	public void convertGDToBD() {
		if (points == null || points.size() == 0)
			return;
		ArrayList<Double> path = points.get(0);
		if (path == null || path.size() == 0)
			return;
		int nPtLen = path.size() / 2;
		for (int i = 0; i < nPtLen; i++) {
			double lat1 = path.get(i * 2 + 1);
			double lon1 = path.get(i * 2);
			ArrayList<Double> point = MapCoordinateUtil.bd_encrypt(lat1, lon1);
			path.set(i * 2 + 1, point.get(0));
			path.set(i * 2, point.get(1));
		}
	}

	public ArrayList<ArrayList<Double>> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<ArrayList<Double>> points) {
		this.points = points;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHard() {
		return hard;
	}

	public void setHard(int hard) {
		this.hard = hard;
	}
}
