package com.jalvibex;

import org.json.JSONObject;

/**
 * Reads values from the configuration's JSON and merges the app's variables into text.
 */
public class BT_strings {
	
	// the property's value, or the default when the JSON has no such property
	public static String getJsonPropertyValue(JSONObject json, String name, String defaultValue) {
		// a property that is present wins even when its value is empty
		return json.has(name) ? json.optString(name) : defaultValue;
	}
	
	// a screen's style value comes from the screen's own JSON
	public static String getStyleValueForScreen(BT_item screen, String name, String defaultValue) {
		return getJsonPropertyValue(screen.getJsonObject(), name, defaultValue);
	}
	
	// [screenId] becomes the itemId of the current screen
	public static String mergeBTVariablesInString(String text) {
		// every occurrence is replaced, e.g. "/[screenId].json" on screen pieDownload gives
		// "/pieDownload.json"; needs a current screen set
		return text.replace("[screenId]", jalvibex_appDelegate.rootApp.getCurrentScreenData().getItemId());
	}
}
