package com.pelrenor.app.bestnew.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One friend of the friend list, parsed from JSON.
 */
public class FriendListItem {

	// 好友id
	private String friendId;
	// 好友昵称
	private String friendName;
	// 好友头像
	private String photoUrl;
	/**
	 * Not set by initWithAttributes. The list sets it to the logged-in user's id, so each row
	 * carries both ids for its message and delete actions.
	 */
	private String myId;

	public FriendListItem(){}

	/**
	 * Absent keys become "" rather than null. The keys "id", "name" and "icon" fill friendId,
	 * friendName and photoUrl.
	 */
	public static FriendListItem initWithAttributes(JSONObject obj) throws JSONException{
		FriendListItem item = new FriendListItem();
		item.friendId = obj.optString("id");
		item.friendName = obj.optString("name");
		item.photoUrl = obj.optString("icon");
		return item;
	}

	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
