package com.jalvibex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Screen showing an image button that opens an app's Play Store page, named by the packPlay
 * property.
 */
public class CM_launchPlay extends BT_fragment {
	ImageButton playStoreButton;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");
		
		View thisScreensView = inflater.inflate(R.layout.cm_launchplay, container, false);
		//get the button image name from the playButt property in json
		
		String buttonImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "playButt", "");
		final String packagename = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "packPlay", "");
		
		// look up the drawable resource id for the button image name
		
		int id = getResources().getIdentifier(buttonImage, "drawable", "com.jalvibex");
		
		// now we define what to do with ImageButton object
		
		playStoreButton = thisScreensView.findViewById(R.id.imageButton1);
		
		// set Image and listener for ImageButton object
		
		playStoreButton.setImageResource(id);
		playStoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The market scheme needs the Play Store app; with none installed, startActivity
				// throws ActivityNotFoundException. An empty packPlay still builds a details link,
				// only with no id.
				i.setData(Uri.parse("market://details?id=" + packagename));
				startActivity (i);// open the package's page in the Play Store
				
			}
		});
		return thisScreensView;
	}
}
