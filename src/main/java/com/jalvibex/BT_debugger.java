package com.jalvibex;

import android.util.Log;

/**
 * Writes the app's trace to the log.
 */
public class BT_debugger {
	/**
	 * every message goes out at info level under one tag
	 */
	public static void showIt(String text) {
		Log.i("jalvibex", text);
	}
}
