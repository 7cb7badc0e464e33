package com.pelrenor.app.pojos;

import java.io.Serializable;

/**
 * 景点: one row of et_attractions. Lists of it are put into Intent extras, so it is Serializable.
 * Longitude and latitude are decimal degrees kept as text; the maps parse them with
 * Double.parseDouble or Double.valueOf.
 */
public class Attractions implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 3527146120398455731L;

	private long id;
	// 所属景区id
	private long resortid;
	// 名称
	private String name;
	// 经度
	private String longitude;
	// 纬度
	private String latitude;
	// 语音地址
	private String soundurl;
	// 类型: 1景点, 2入口, 3商店, 4厕所
	private int type;

	public Attractions() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getResortid() {
		return resortid;
	}

	public void setResortid(long resortid) {
		this.resortid = resortid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getSoundurl() {
		return soundurl;
	}

	public void setSoundurl(String soundurl) {
		this.soundurl = soundurl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
