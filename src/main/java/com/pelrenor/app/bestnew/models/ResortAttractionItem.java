package com.pelrenor.app.bestnew.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attraction of a resort on the guide map, parsed from JSON.
 */
public class ResortAttractionItem {

	// 景点id
	private String itemId;
	// 名称
	private String name;
	// 纬度
	private double latitude;
	// 经度
	private double longitude;
	// 语音地址
	private String soundurl;
	// 类型: 1景点, 2入口, 3商店, 4厕所
	private int type;

	public ResortAttractionItem(){}

	/**
	 * Strings absent from the JSON become "" and the type becomes 0. Latitude and longitude may
	 * come as numbers or as numeric strings; absent or non-numeric ones become NaN.
	 */
	public static ResortAttractionItem initWithAttributes(JSONObject obj) throws JSONException{
		ResortAttractionItem item = new ResortAttractionItem();
		item.itemId = obj.optString("id");
		item.name = obj.optString("name");
		item.latitude = obj.optDouble("latitude");
		item.longitude = obj.optDouble("longitude");
		item.soundurl = obj.optString("soundurl");
		item.type = obj.optInt("type");
		return item;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getSoundurl() {
		return soundurl;
	}

	public int getType() {
		return type;
	}
}
