package com.pelrenor.app.bestnew.models;

import com.pelrenor.app.util.MapCoordinateUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A nearby user on the gather map, parsed from JSON.
 */
public class PartnerPosItem {

	// 用户id
	private String itemId;
	// 昵称
	private String name;
	// 头像
	private String icon;
	// 纬度
	private double lat;
	// 经度
	private double lon;
	// 1召集中, 2未召集
	private int flag;

	public PartnerPosItem(){}

	/**
	 * Strings absent from the JSON become "" and the flag becomes 0. lat and lon come in GCJ-02;
	 * absent or non-numeric ones become NaN. Call convertGDToBD before putting them on the map.
	 */
	public static PartnerPosItem initWithAttributes(JSONObject obj) throws JSONException{
		PartnerPosItem item = new PartnerPosItem();
		item.itemId = obj.optString("id");
		item.name = obj.optString("name");
		item.icon = obj.optString("icon");
		item.lat = obj.optDouble("lat");
		item.lon = obj.optDouble("lon");
		item.flag = obj.optInt("flag");
		return item;
	}

	/**
	 * Converts lat and lon in place from GCJ-02 to BD-09.
	 */
	public void convertGDToBD() {
		ArrayList<Double> point = MapCoordinateUtil.bd_encrypt(lat, lon);
		// The result holds the latitude first, then the longitude.
		lat = point.get(0);
		lon = point.get(1);
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public int getFlag() {
		return flag;
	}
}
