/*
 * Holds one chat message: its id, sender and receiver ids, names and icons, text and time, all
 * read from a JSON object by initWithAttributes. bFrom is not part of the JSON; the caller sets it
 * afterwards through setbFrom.
 */
package com.pelrenor.app.bestnew.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListItem {
	
	// 聊天记录id
	private String msgId;
	// 发送者头像
	private String fromIcon;
	// 接受者头像
	private String toIcon;
	// 发送者昵称
	private String fromName;
	// 接受者昵称
	private String toName;
	// 发送者id
	private String fromId;
	// 接受者id
	private String toId;
	// 聊天内容
	private String message;
	// 时间
	private String time;
	/**
	 * Stays false unless setbFrom is called, because initWithAttributes never sets it.
	 */
	private boolean bFrom = false;
	
	public MessageListItem(){}
	
	/**
	 * JSON keys differ from the field names for ids: "id" goes to msgId, "fromUser" to fromId and
	 * "toUser" to toId. optString turns any missing key into "", so no field here ends up null.
	 */
	public static MessageListItem initWithAttributes(JSONObject obj) throws JSONException{
		MessageListItem item = new MessageListItem();
		item.msgId = obj.optString("id");
		item.fromId = obj.optString("fromUser");
		item.toId = obj.optString("toUser");
		item.fromName = obj.optString("fromName");
		item.toName = obj.optString("toName");
		item.fromIcon = obj.optString("fromIcon");
		item.toIcon = obj.optString("toIcon");
		// The time is kept as the raw string from the server, with no parsing or format check.
		item.time = obj.optString("time");
		item.message = obj.optString("message");
		return item;
	}

	public boolean isbFrom() {
		return bFrom;
	}

	public void setbFrom(boolean bFrom) {
		this.bFrom = bFrom;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFromIcon() {
		return fromIcon;
	}

	public void setFromIcon(String fromIcon) {
		this.fromIcon = fromIcon;
	}

	public String getToIcon() {
		return toIcon;
	}

	public void setToIcon(String toIcon) {
		this.toIcon = toIcon;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
