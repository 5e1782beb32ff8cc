/*
 * Holds one configuration entry's id, type, nickname and raw JSON. BT_activity_start fills it from
 * a screen object, and screens read their settings from the JSON. Every field starts as "" or an
 * empty JSONObject, so a getter returns null only after a setter was given null.
 */
package com.jalvibex;

import org.json.JSONObject;

/**
 * One screen of the app's configuration, or one section of a screen, with its JSON.
 */
public class BT_item {
	private String itemId = "";
	private String itemType = "";
	private String itemNickname = "";
	private JSONObject jsonObject = new JSONObject();
	
	public String getItemId() {
		return itemId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public String getItemType() {
		return itemType;
	}
	
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	
	public String getItemNickname() {
		return itemNickname;
	}
	
	public void setItemNickname(String itemNickname) {
		this.itemNickname = itemNickname;
	}
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
