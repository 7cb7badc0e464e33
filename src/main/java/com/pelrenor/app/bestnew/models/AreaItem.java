package com.pelrenor.app.bestnew.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An area (hot city, country or city) or a hot resort of the home and city screens, parsed from
 * JSON.
 */
public class AreaItem {

	// id
	private String itemId;
	// 名称
	private String name;
	// 图标
	private String icon;

	public AreaItem(){}

	/**
	 * Absent keys become "" rather than null. The id is kept as text; callers that need a number
	 * parse it with Long.valueOf.
	 */
	public static AreaItem initWithAttributes(JSONObject obj) throws JSONException{
		AreaItem item = new AreaItem();
		item.itemId = obj.optString("id");
		item.name = obj.optString("name");
		item.icon = obj.optString("icon");
		return item;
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
}
