package com.jalvibex;

import android.graphics.Color;

/**
 * Colours given in the configuration as hex strings such as "#999999".
 */
public class BT_color {
	/**
	 * Color.parseColor throws IllegalArgumentException on an unknown or malformed string
	 */
	public static int getColorFromHexString(String hexString) {
		return Color.parseColor(hexString);
	}
}
