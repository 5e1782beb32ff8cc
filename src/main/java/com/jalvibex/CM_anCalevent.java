/*
 * Builds a screen that shows a poster image and an add-event button; tapping the button opens the
 * device's calendar insert screen, filled in from the screen's JSON. Every value is read once in
 * onCreateView and held in final locals, which the click listener captures. The begin and end
 * instants are only turned into milliseconds when the button is tapped.
 */
package com.jalvibex;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Calendar;

public class CM_anCalevent extends BT_fragment {
	
	Button addEvent;
	ImageView posterView;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");

		View thisScreensView = inflater.inflate(R.layout.cm_ancalevent, container, false);
		
		String poster = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "posterImage", "");
		// getIdentifier returns 0 when no drawable in this package has the posterImage name, such
		// as when the property is missing and the name is empty.
		int id = getResources().getIdentifier(poster, "drawable", "com.jalvibex");
		posterView = thisScreensView.findViewById(R.id.imageView);
		posterView.setImageResource(id);
		
		
		//calendar begin time from json string
		String beginYears = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "beginYears", "0");
		String beginMonths = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "beginMonths", "0"); 
		String beginDays = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "beginDays", "0"); 
		String beginHours = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "beginHours", "0"); 
		String beginMinutes = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "beginMinutes", "0");
		
		
		//calendar end time from json string
		String endYears = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "endYears", "0");
		String endMonths = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "endMonths", "0"); 
		String endDays = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "endDays", "0"); 
		String endHours = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "endHours", "0"); 
		String endMinutes = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "endMinutes", "0");
		
		addEvent = thisScreensView.findViewById(R.id.button1);
		
		// A begin or end field left out counts as 0; Integer.parseInt throws NumberFormatException
		// on a non-numeric value.
		final int beginYear = Integer.parseInt (beginYears);
		final int beginMonth = Integer.parseInt (beginMonths);
		final int beginDay = Integer.parseInt (beginDays);
		final int beginHour = Integer.parseInt (beginHours);
		final int beginMinute = Integer.parseInt(beginMinutes);
		
		final int endYear = Integer.parseInt (endYears);
		final int endMonth = Integer.parseInt (endMonths);
		final int endDay = Integer.parseInt (endDays);
		final int endHour = Integer.parseInt (endHours);
		final int endMinute = Integer.parseInt(endMinutes);
		
		//Title, description, location, and email of calendar event
		
		final String title = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "calTitle", "");
		final String description = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "calDescription", "");
		final String location = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "calLocation", "");
		final String emails = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "calEmails", "");
		
		
		// The listener sees only the values captured above, so a later change to screenData does
		// not reach an already built view.
		addEvent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.getInstance uses the device's default time zone, so the JSON fields are
				// read as local wall-clock time. The calendar is lenient, so out-of-range fields
				// roll over: a day of 0 becomes the last day of the month before the given one.
				final Calendar beginTime = Calendar.getInstance();
				// Calendar.set takes a zero-based month, so a JSON value of 0 means January and 11
				// means December. clear() makes the seconds and milliseconds 0.
				beginTime.clear();
				beginTime.set(beginYear, beginMonth, beginDay, beginHour, beginMinute);
				final Calendar endTime = Calendar.getInstance();
				endTime.clear();
				endTime.set(endYear, endMonth, endDay, endHour, endMinute);
				// ACTION_INSERT on the events URI opens an editor for the user to confirm rather
				// than writing the event directly. Both times go in as epoch milliseconds, and
				// calEmails is passed as the single string found in the JSON.
				Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
				.putExtra(Intent.EXTRA_EMAIL, emails);
				startActivity(intent);
				
			}
		});		
		
		return thisScreensView;
	} // end onCreateView
	
}
