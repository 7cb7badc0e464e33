package com.pelrenor.app.pojos;

import java.io.Serializable;

/**
 * 景区: one row of et_resort, a resort kept for offline use. Longitude and latitude are decimal
 * degrees kept as text, as they are stored and passed on in Intents.
 */
public class Resort implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = -6029418873524901362L;

	private long id;
	// 名称
	private String name;
	// 地址
	private String address;
	// 图标, the path of the downloaded file relative to the storage root
	private String icon;
	// 经度
	private String longitude;
	// 纬度
	private String latitude;

	public Resort() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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
}
