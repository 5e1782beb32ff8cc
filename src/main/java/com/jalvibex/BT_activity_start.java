package com.jalvibex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: shows the screen whose itemId the intent names (extra "itemId"), else the
 * configuration's first, as the fragment com.jalvibex. + its itemType.
 */
public class BT_activity_start extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the fragment manager brings back the restored fragment itself, so adding one here would
		// stack a second copy
		if (savedInstanceState != null) {
			return; // the screen is restored with the activity
		}
		try {
			JSONArray screens = jalvibex_appDelegate.rootApp.configData.getJSONArray("screens");
			JSONObject screen = screens.getJSONObject(0);
			// no break: the last screen with a matching itemId wins; a missing extra (null) or an
			// unknown id keeps the first
			for (int i = 0;i < screens.length();i++) {
				if (screens.getJSONObject(i).optString("itemId").equals(getIntent().getStringExtra("itemId"))) {
					screen = screens.getJSONObject(i);
				}
			}
			BT_item screenData = new BT_item();
			screenData.setItemId(screen.optString("itemId"));
			screenData.setItemType(screen.optString("itemType"));
			screenData.setItemNickname(screen.optString("itemNickname"));
			screenData.setJsonObject(screen);
			// must come before the fragment is made, since BT_fragment reads the current screen in
			// its field initializer
			jalvibex_appDelegate.rootApp.setCurrentScreenData(screenData);
			
			// itemType must name a Fragment subclass in com.jalvibex with a public no-argument
			// constructor, else the launch fails below
			Fragment fragment = (Fragment)Class.forName("com.jalvibex." + screenData.getItemType()).newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} catch (Exception e) {
			throw new RuntimeException("the screen can't be shown", e);
		}
	}
}
