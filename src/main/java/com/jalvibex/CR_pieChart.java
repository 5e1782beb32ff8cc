package com.jalvibex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pie chart screen. Sections come from the childItems of a cached file, a download from dataURL,
 * or the app's configuration, in that order of preference.
 */
public class CR_pieChart extends BT_fragment {
	
	/**
	 * A simple fragment to diplay the contents of a pie chart screen.
	 */
	
	private LinearLayout pieContainer;
	private PieChart pieChart;
	private TextView headerLabel;
	private TextView descriptionText;
	private String labelColor = "";
	private String labelFontName  = "";
	private String labelFontSize = "";
	
	/**
	 * The sum of all section values; it sets the chart maximum so each piece's share is value
	 * divided by total.
	 */
	private float totalOfValues = 0;
	
	private ArrayList<BT_item> childItems = null;
	
	private String dataURL = "";
	private String JSONData = "";
	
	private boolean didCreate = false;
	private boolean didLoadData = false;
	
	private String saveAsFileName = "";
	
	private DownloadScreenDataWorker downloadScreenDataWorker;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		BT_debugger.showIt(fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View thisScreensView = inflater.inflate(R.layout.cr_pie_chart, container, false);
		
		headerLabel = thisScreensView.findViewById(R.id.headerLabel);
		descriptionText = thisScreensView.findViewById(R.id.descriptionText);
		pieContainer = thisScreensView.findViewById(R.id.pieContainer);
		
		saveAsFileName = screenData.getItemId() + "_screenData.txt"; // by default, we cache data downloaded from the server. Can be overriden if we need to.
		dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
		
		childItems = new ArrayList<BT_item> ();
		
		String titleText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "titleText", "Chart Title");
		headerLabel.setText(titleText);
		
		descriptionText.setText("");
		
		pieChart = new PieChart(getActivity());
		pieContainer.addView(pieChart);
		
		return thisScreensView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The file name is always itemId plus a suffix longer than one character, so this branch
		// always runs.
		if (saveAsFileName.length() > 1) {
		
			if (BT_fileManager.doesCachedFileExist(saveAsFileName))  {
				
				// we have a cached version of the data - use it instead of downloading the screen data from the URL. Faster! less data usage!
				
				BT_debugger.showIt(fragmentName + ":onStart using cached screen data");
				
				String parseData = BT_fileManager.readTextFileFromCache(saveAsFileName);
				
				parseScreenData(parseData);
				
			}
			
			else if (dataURL.length() > 1) {
				BT_debugger.showIt(fragmentName + ":onStart downloading screen data from URL");
				refreshScreenData();
			}
			
			else {
				
				// the screen data was built into the app (at design-time) or we really don't have any data for this screen.
				
				BT_debugger.showIt(fragmentName + ":onStart using data from app's configuration file");
				
				parseScreenData("");
				
			}
		
		}
		
	} // end onStart
	
	public void refreshScreenData() {
		BT_debugger.showIt(fragmentName + ":refreshScreenData");
		
		showProgress(null, null);
		
		if (dataURL.length() > 1) {
			
			 downloadScreenDataWorker = new DownloadScreenDataWorker();
			 downloadScreenDataWorker.setDownloadURL (dataURL);
			 downloadScreenDataWorker.setSaveAsFileName (saveAsFileName);
			 downloadScreenDataWorker.setThreadRunning(true);
			 downloadScreenDataWorker.start(); // spawn a worker to go download the screen data
								
		}
		else {
			BT_debugger.showIt(fragmentName + ":refreshScreenData NO DATA URL for this screen? Not downloading.");
		}
		
	}
	
	// Create a random color
	
	public int randomColor() {
		// nextInt(255) gives 0 to 254, so each channel never reaches full 255.
		Random randomGenerator = new Random();
		int red =	randomGenerator.nextInt(255);
		int green =	randomGenerator.nextInt(255);
		int blue =	randomGenerator.nextInt(255);
		return Color.rgb(red, green, blue);
	}
	
	// Takes care of event when the user selects one of the sections
	
	public void didSelectPiePiece (int sectionNumber) {
		
		BT_debugger.showIt(fragmentName + ":didSelectPiePiece:" + sectionNumber);
		
		// The section number indexes childItems directly, so it must match the order pieces were
		// added in populatePieChart.
		BT_item piePiece = childItems.get(sectionNumber);
    	String description = BT_strings.getJsonPropertyValue(piePiece.getJsonObject(), "descriptionText", "");
    	descriptionText.setText(description);
		
	}
	
	
	// Here we populate the pie chart
	
	public void populatePieChart() {
		
		BT_debugger.showIt(fragmentName + ": populatePieChart");
		
		pieChart.setMax(totalOfValues);
		pieChart.pieces.clear(); // drop the pieces of an earlier start
		
		for (int i = 0;i < childItems.size();i++) {
			
			BT_item thisSection = childItems.get(i);
			
			String sectionTitle = BT_strings.getJsonPropertyValue(thisSection.getJsonObject(), "titleText", "");
			String sectionDescriptionText = BT_strings.getJsonPropertyValue(thisSection.getJsonObject(), "descriptionText", "");
			String sectionValue = BT_strings.getJsonPropertyValue(thisSection.getJsonObject(), "sectionValue", "0");
			String sectionColor = BT_strings.getJsonPropertyValue(thisSection.getJsonObject(), "sectionColor", "");
			
			int theColour = randomColor();
			if (sectionColor.length() > 0) {
				theColour = BT_color.getColorFromHexString(sectionColor);
			}
			
			Float sectionValueFloat = Float.parseFloat(sectionValue);
			
	    	PiePiece p = new PiePiece();
	    	p.value = sectionValueFloat;
	    	p.Text = sectionTitle;
	    	
	    	p.color = theColour;
	    	
	    	pieChart.addPiece(p);
			
		} // end FOR
		
		// With no child items, selecting piece 0 depends on how PieChart handles an empty list.
		pieChart.setSelectedPiece(0, true);
		
	} //end populatePieChart
	
	public void parseScreenData (String theJSONString)  {
		
		BT_debugger.showIt(fragmentName + ":parseScreenData " + theJSONString);
		
		try {
			
			childItems.clear();
			totalOfValues = 0;
			
			JSONArray items = null;
			
			// An empty string means use childItems embedded in the screen's own configuration
			// JSON.
			if (theJSONString.length() < 1) {
				if (screenData.getJsonObject().has("childItems")) {
					items = screenData.getJsonObject().getJSONArray("childItems");
				}
			}
			else {
				JSONObject raw = new JSONObject(theJSONString);
				if (raw.has("childItems")) {
					items = raw.getJSONArray("childItems");
				}
			}
			
			if (items != null) {
				
				for (int i = 0;i < items.length();i++) {
					JSONObject tmpJson = items.getJSONObject(i);
					BT_item tmpItem = new BT_item();
					
					if (tmpJson.has("itemId")) {
						tmpItem.setItemId (tmpJson.getString("itemId"));
					}
					
					if (tmpJson.has("itemType")) {
						tmpItem.setItemType (tmpJson.getString("itemType"));
					}
					
					tmpItem.setJsonObject (tmpJson);
					
					
					// A missing value counts as 0, but a non-numeric one throws and stops the
					// loop, keeping the items read so far.
					String sectionValue = BT_strings.getJsonPropertyValue(tmpJson, "sectionValue", "0");
					Float sectionValueFloat = Float.parseFloat(sectionValue);
					
					totalOfValues +=  sectionValueFloat;
					
					childItems.add(tmpItem);
					
				}
				
				didLoadData = true;
				
			} // end if items != null
			
			else {
				BT_debugger.showIt(fragmentName + ":parseScreenData NO CHILD ITEMS?");
			}
			
		} catch (Exception e) {
			BT_debugger.showIt(fragmentName + ":parseScreenData EXCEPTION " + e.toString());
			showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
		} // end try
		
		hideProgress();
		
		// This runs even after an exception, so the chart is drawn with whatever items were
		// parsed.
		populatePieChart();
		pieChart.invalidate();
		
	} // end parseScreenData
	
	/**
	 * Background thread that downloads and caches the screen data, then posts to the handler so
	 * parsing and UI work run on the thread that made it.
	 */
	public class DownloadScreenDataWorker extends Thread {
		
		boolean threadRunning = false;
		String downloadURL = "";
		
	 	String saveAsFileName = "";
		
		void setThreadRunning (boolean bolRunning) {
			threadRunning = bolRunning;
		}
		
	 	void setDownloadURL (String theURL) {
			downloadURL = theURL;
		}
	 	
	 	void setSaveAsFileName (String theFileName) {
			saveAsFileName = theFileName;
		}
		
		@Override
		public void run() {
			
			jalvibex_appDelegate.rootApp.setCurrentScreenData (screenData); // in case the app is doing variable substitutions on the URL
			
			String useURL = BT_strings.mergeBTVariablesInString(dataURL); // merge in any variables in the URL, globals stored in the app, answers to questions, etc.
			
			// now we're ready to go download the data.
			
			BT_debugger.showIt(fragmentName + ": downloading screen data from " + useURL);
			
			BT_downloader objDownloader = new BT_downloader(useURL);
			objDownloader.setSaveAsFileName(saveAsFileName); // cache the file
			// The result goes into the shared JSONData field that the handler reads; an empty
			// result counts as failure.
			JSONData = objDownloader.downloadTextData();
			
			setThreadRunning (false);
			
	        downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());	// send a message, causing us to load the screen data
			
		} // end run
		
	}
	
	/**
	 * Created when the fragment is, so it delivers messages on that thread's looper, normally the
	 * main thread.
	 */
	Handler downloadScreenDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (!isAdded()) {
				return; // the user left the screen
			}
			
			if (JSONData.length() < 1) {
				hideProgress();
				showAlert (getString(R.string.errorTitle), getString(R.string.errorDownloadingData)) ;
			}
			
			else { // success
	        	
				parseScreenData(JSONData);
						
			}
			
		} // end .handleMessage
	}; // end Handler
	
	/**
	 * The pie: each piece a wedge of value / max of the circle, clockwise from the top, the
	 * selected one set apart. Touching a piece selects it and shows its description.
	 */
	public class PieChart extends View {
		
		ArrayList<PiePiece> pieces = new ArrayList<PiePiece>();
		float max = 0;
		int selectedPiece = -1;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		public PieChart(Context context) {
			super(context);
		}
		
		void setMax(float theMax) {
			max = theMax;
		}
		
		void addPiece(PiePiece piece) {
			pieces.add(piece);
			invalidate();
		}
		
		void setSelectedPiece(int index, boolean report) {
			if (index < 0 || index >= pieces.size()) {
				return;
			}
			selectedPiece = index;
			invalidate();
			if (report) {
				didSelectPiePiece(index);
			}
		}
		
		float radius() {
			return Math.min(getWidth(), getHeight()) * 0.4f;
		}
		
		float sweepOf(int index) {
			return pieces.get(index).value / max * 360;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			float r = radius();
			float start = -90;
			for (int i = 0;i < pieces.size();i++) {
				float sweep = sweepOf(i);
				double middle = Math.toRadians(start + sweep / 2);
				float apart = (i == selectedPiece) ? r / 10 : 0;
				float x = getWidth() / 2f + apart * (float)Math.cos(middle);
				float y = getHeight() / 2f + apart * (float)Math.sin(middle);
				paint.setColor(pieces.get(i).color);
				canvas.drawArc(x - r, y - r, x + r, y + r, start, sweep, true, paint);
				start += sweep;
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float dx = event.getX() - getWidth() / 2f;
			float dy = event.getY() - getHeight() / 2f;
			if (event.getAction() != MotionEvent.ACTION_DOWN || Math.hypot(dx, dy) > radius() * 1.1f) {
				return false;
			}
			double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360; // clockwise from the top
			float end = 0;
			for (int i = 0;i < pieces.size();i++) {
				end += sweepOf(i);
				if (angle < end) {
					setSelectedPiece(i, true);
					return true;
				}
			}
			return false;
		}
	}
	
}
