/*
 * Loads assets/config.json once, when the process starts, and publishes itself as the static
 * rootApp that the other classes read. It also holds the screen being built: BT_activity_start
 * sets it before creating the fragment, and BT_fragment's field initialiser reads it.
 */
package com.jalvibex;

import android.app.Application;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The app: it reads the configuration that ships in assets and knows the screen on show.
 */
public class jalvibex_appDelegate extends Application {
	public static jalvibex_appDelegate rootApp;
	
	public JSONObject configData;
	private BT_item currentScreenData;
	
	@Override
	public void onCreate() {
		super.onCreate();
		rootApp = this;
		try (InputStream in = getAssets().open("config.json")) {
			// The "\\A" delimiter makes next() return the whole stream as one token. An empty
			// asset throws, and that becomes the RuntimeException below.
			configData = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			throw new RuntimeException("config.json can't be read", e);
		}
	}
	
	public BT_item getCurrentScreenData() {
		return currentScreenData;
	}
	
	public void setCurrentScreenData(BT_item screenData) {
		currentScreenData = screenData;
	}
}
