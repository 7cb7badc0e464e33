/*
 * Holds one city point of interest (ids, names, coordinates, class, grade, labels, distance and a
 * map flag) in a Serializable form. An item is built either with the full constructor or from a
 * server JSON object through initWithAttributes. Plain getters and setters expose each field.
 */
package com.pelrenor.app.bestnew.models;

import com.pelrenor.app.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CityResortItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized items readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 8914231772172206446L;
	
	private String itemId;
	// 图标
	private String icon;
	// 名称
	private String name;
	// 英文
	private String english;
	// 纬度
	private double latitude;
	// 经度
	private double longitude;
	private int itemClass;
	private int grade;
	// 标签
	private ArrayList<String> labels;
	// 距离
	private double distance;
	// 是否路图景点，true路图景点，false非路图景点
	private boolean lutuMap;
	
	public CityResortItem(String itemId, String icon, String name, String english, double latitude, double longitude,
			int itemClass, int grade, ArrayList<String> labels, double distance, boolean lutuMap){
		this.itemId = itemId;
		this.icon = icon;
		this.name = name;
		this.english = english;
		this.latitude = latitude;
		this.longitude = longitude;
		this.itemClass = itemClass;
		this.grade = grade;
		this.labels = labels;
		this.distance = distance;
		this.lutuMap = lutuMap;
	}
	
	public CityResortItem(){}
	
	/**
	 * Every value is read with an opt method, so a missing key never stops parsing: strings become
	 * "", ints 0, booleans false and doubles NaN. Keep that in mind before using latitude,
	 * longitude or distance in arithmetic.
	 */
	public static CityResortItem initWithAttributes(JSONObject obj) throws JSONException{
		CityResortItem item = new CityResortItem();
		item.itemId = obj.optString("id");
		item.icon = obj.optString("icon");
		item.name = obj.optString("name");
		item.english = obj.optString("english");
		item.latitude = obj.optDouble("latitude");
		item.longitude = obj.optDouble("longitude");
		item.itemClass = obj.optInt("itemClass");
		item.grade = obj.optInt("grade");
		// labels is always a non-null list after parsing, and it is empty when the "labels" value
		// is missing or empty.
		item.labels = new ArrayList<String>();
		String labels = obj.optString("labels");
		if (!StringUtil.isEmpty(labels)) {
			// Splitting "a,b" gives the labels "a" and "b"; "a,,b" also keeps an empty middle
			// label, while trailing empty parts are dropped by split.
			String[] ids = labels.split(",");
			for(int i = 0; i < ids.length; i++){
				item.labels.add(ids[i]);
			}
		}
		item.distance = obj.optDouble("distance");
		item.lutuMap = obj.optBoolean("lutuMap");
		return item;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getItemClass() {
		return itemClass;
	}

	public void setItemClass(int itemClass) {
		this.itemClass = itemClass;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<String> labels) {
		this.labels = labels;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public boolean isLutuMap() {
		return lutuMap;
	}

	public void setLutuMap(boolean lutuMap) {
		this.lutuMap = lutuMap;
	}
}
