/*
 * Shows one feed item's detail. The title is decoded from HTML and styled from the screen's color
 * and size settings, and the description HTML is rendered in a WebView. The zoomContentOut
 * property chooses whether that page is fitted to the screen width.
 */
package com.jalvibex;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class CR_androidRSS_detail extends BT_fragment {
	TextView titleView = null;
	WebView descriptionView = null;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");
		
		View thisScreensView = inflater.inflate(R.layout.cr_android_rss_detail, container, false);
		
		titleView = thisScreensView.findViewById(R.id.titleText);
		descriptionView = thisScreensView.findViewById(R.id.descriptionView);
		
		titleView.setText(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "titleText", ""));
		// The text is round-tripped through Html.fromHtml so entities and inline tags display as
		// formatted text; for example "&amp;" shows as "&".
		titleView.setText(Html.fromHtml(titleView.getText().toString())); // handle HTML in titles
		
		// Set custom list title font color and font size:
		
		String listTitleFontColor = BT_strings.getStyleValueForScreen(screenData, "listTitleFontColor", "#999999");
		titleView.setTextColor(BT_color.getColorFromHexString(listTitleFontColor));
		
		// Here, we look for a size for large-screen devices:
		
		int listTitleFontSize = Integer.parseInt (BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeLargeDevice", "22"));
		titleView.setTextSize(listTitleFontSize);
		
		String descriptionText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "descriptionText", "");
		BT_debugger.showIt(fragmentName + ": loading html:" + descriptionText);
		
		// With a null base URL, relative links in the description resolve against about:blank.
		descriptionView.loadDataWithBaseURL(null, descriptionText, "text/html", "utf-8", "about:blank");
		
		// zoom to fit:
		
		if (BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "zoomContentOut", "").equalsIgnoreCase("YES")) {
			descriptionView.getSettings().setLoadWithOverviewMode(true);
		    descriptionView.getSettings().setUseWideViewPort(true);
		}
		else {
			descriptionView.getSettings().setLoadWithOverviewMode(false);
		    descriptionView.getSettings().setUseWideViewPort(false);
		}

		
		return thisScreensView;
	} // end onCreateView
}
