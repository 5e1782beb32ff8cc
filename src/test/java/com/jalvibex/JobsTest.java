/*
 * Runs each user job through Robolectric. launch starts BT_activity_start with an itemId extra,
 * and the tests read the shown fragment, its views and the intents its buttons start. Cases that
 * vary the configuration edit the screen objects inside rootApp.configData before launching.
 * Download cases start a local HttpServer whose handler blocks on a latch, so the progress dialog
 * can be checked while the request is held, and settle then releases it and waits for the screen
 * to finish.
 */
package com.jalvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each job as a user runs it: the launcher activity started on a screen of the shipped
 * configuration, changed first where a case needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	
	/**
	 * Returns the live object held in configData, so put or remove on it changes what the next
	 * launch reads. getString throws if a screen has no itemId, and an unknown id fails with that
	 * id as the message.
	 */
	static JSONObject screen(String itemId) throws Exception {
		JSONArray screens = jalvibex_appDelegate.rootApp.configData.getJSONArray("screens");
		for (int i = 0;i < screens.length();i++) {
			if (screens.getJSONObject(i).getString("itemId").equals(itemId)) {
				return screens.getJSONObject(i);
			}
		}
		throw new AssertionError(itemId);
	}
	
	/**
	 * setup() runs create, start and resume, and the tests expect the fragment committed in
	 * onCreate to be attached once it returns. A null itemId matches no screen, so the launcher
	 * shows the first one.
	 */
	static ActivityController<BT_activity_start> launch(String itemId) {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("itemId", itemId);
		return Robolectric.buildActivity(BT_activity_start.class, intent).setup();
	}
	
	/**
	 * The launcher adds every screen's fragment into android.R.id.content, so that id finds it.
	 */
	static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}
	
	/**
	 * Robolectric records started activities instead of running them. The result is the intent the
	 * click started, or null if it started none.
	 */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
	
	@Test
	public void startShowsTheScreenTheIntentNamesElseTheFirst() throws Exception {
		// assertSame proves the fragment holds the very JSON object from configData, reached
		// through getCurrentScreenData, not a parsed copy.
		Fragment named = shown(launch("feedDetail").get());
		assertTrue(named instanceof CR_androidRSS_detail);
		assertSame(screen("feedDetail"), ((BT_fragment)named).screenData.getJsonObject());
		
		// With no extra the first screen in the configuration, "calendar", is shown.
		Fragment first = shown(launch(null).get());
		assertTrue(first instanceof CM_anCalevent);
		assertSame(screen("calendar"), ((BT_fragment)first).screenData.getJsonObject());
	}
	
	@Test
	public void calendarButtonInsertsTheEventToTheMinute() throws Exception {
		Activity activity = launch("calendar").get();
		assertNotNull(((ImageView)activity.findViewById(R.id.imageView)).getDrawable());
		assertEquals("Add to calendar", ((TextView)activity.findViewById(R.id.button1)).getText().toString());
		
		Intent intent = click(activity, R.id.button1);
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		assertEquals("Spring concert", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("The choir sings songs of spring.", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Town hall, Main Street 1", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("choir@example.com", intent.getStringExtra(Intent.EXTRA_EMAIL));
		// GregorianCalendar months count from zero, so 2 is March. Both sides are epoch
		// milliseconds in the JVM's default time zone.
		assertEquals(new GregorianCalendar(2027, 2, 14, 18, 30).getTimeInMillis(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(new GregorianCalendar(2027, 2, 14, 21, 0).getTimeInMillis(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		
		screen("calendar").remove("beginMinutes"); // a field left out counts as 0
		// A fresh launch builds a new fragment from the edited JSON, so the begin time drops from
		// 18:30 to 18:00.
		Intent onTheHour = click(launch("calendar").get(), R.id.button1);
		assertEquals(new GregorianCalendar(2027, 2, 14, 18, 0).getTimeInMillis(), onTheHour.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
	}
	
	@Test
	public void playButtonOpensThePackagesStorePage() {
		Activity activity = launch("play").get();
		assertNotNull(((ImageView)activity.findViewById(R.id.imageButton1)).getDrawable());
		
		Intent intent = click(activity, R.id.imageButton1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The expected store URI names the app's package as its id.
		assertEquals(Uri.parse("market://details?id=com.jalvibex"), intent.getData());
	}
	
	@Test
	public void imagesThatNameNoDrawableLeaveTheViewsEmptyAndTheButtonsWork() throws Exception {
		// The name points at no drawable. The ImageView stays empty, but the button must still
		// start an intent.
		screen("calendar").put("posterImage", "noSuchImage");
		Activity calendar = launch("calendar").get();
		assertNull(((ImageView)calendar.findViewById(R.id.imageView)).getDrawable());
		assertNotNull(click(calendar, R.id.button1));
		
		// Removing the key covers the absent case, as opposed to the unknown name above.
		screen("play").remove("playButt");
		Activity play = launch("play").get();
		assertNull(((ImageView)play.findViewById(R.id.imageButton1)).getDrawable());
		assertNotNull(click(play, R.id.imageButton1));
	}
	
	@Test
	public void feedDetailShowsTheDecodedTitleInItsStyleAndTheHtmlZoomedOut() {
		Activity activity = launch("feedDetail").get();
		TextView title = activity.findViewById(R.id.titleText);
		// The title is expected as plain characters, & and angle brackets included, not as
		// entities or markup.
		assertEquals("Rock & roll night on <Friday>", title.getText().toString());
		assertEquals(Color.parseColor("#1565C0"), title.getCurrentTextColor());
		// getTextSize returns pixels, so 26 sp is scaled by scaledDensity. The 0.01 tolerance
		// absorbs float rounding.
		assertEquals(26 * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
		
		WebView web = activity.findViewById(R.id.descriptionView);
		// The HTML reaches the WebView through loadDataWithBaseURL, which Robolectric's shadow
		// records.
		assertEquals("<h2>Tickets on sale</h2><p>Doors open at <b>19:00</b>. Bring a friend.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(web.getSettings().getLoadWithOverviewMode());
		assertTrue(web.getSettings().getUseWideViewPort());
	}
	
	@Test
	public void feedDetailWithoutStyleOrZoomTakesTheDefaults() throws Exception {
		// With both style keys gone the title falls back to #999999 and 22 sp, and "NO" turns
		// overview mode off.
		screen("feedDetail").remove("listTitleFontColor");
		screen("feedDetail").remove("listTitleFontSizeLargeDevice");
		screen("feedDetail").put("zoomContentOut", "NO");
		Activity activity = launch("feedDetail").get();
		TextView title = activity.findViewById(R.id.titleText);
		assertEquals(Color.parseColor("#999999"), title.getCurrentTextColor());
		assertEquals(22 * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
		assertFalse(((WebView)activity.findViewById(R.id.descriptionView)).getSettings().getLoadWithOverviewMode());
	}
	
	static CR_pieChart.PieChart chart(Activity activity) {
		// The cast fails if any other view is the container's first child.
		return (CR_pieChart.PieChart)((ViewGroup)activity.findViewById(R.id.pieContainer)).getChildAt(0);
	}
	
	static String description(Activity activity) {
		return ((TextView)activity.findViewById(R.id.descriptionText)).getText().toString();
	}
	
	// a touch halfway out from the centre, degrees clockwise from the top
	static void touch(CR_pieChart.PieChart chart, double degrees) {
		// On a 400×400 view the distance is 80. At 234° that gives x ≈ 200 − 64.7 = 135.3 and y ≈
		// 200 + 47.0 = 247.0, lower left. Screen y grows downward, so subtracting cos puts 0° at
		// the top.
		float distance = Math.min(chart.getWidth(), chart.getHeight()) / 5f;
		float x = chart.getWidth() / 2f + distance * (float)Math.sin(Math.toRadians(degrees));
		float y = chart.getHeight() / 2f - distance * (float)Math.cos(Math.toRadians(degrees));
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the chart must select on the down event alone.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}
	
	/**
	 * Compares max, the piece count, and each piece's value and colour in order, with colours
	 * given as hex strings.
	 */
	static void assertPieces(CR_pieChart.PieChart chart, float max, float[] values, String... colors) {
		assertEquals(max, chart.max, 0.001);
		assertEquals(values.length, chart.pieces.size());
		for (int i = 0;i < values.length;i++) {
			assertEquals(values[i], chart.pieces.get(i).value, 0.001);
			assertEquals(Color.parseColor(colors[i]), chart.pieces.get(i).color);
		}
	}
	
	@Test
	public void pieChartDrawsEachSectionOnceAndShowsTheTouchedDescription() {
		ActivityController<BT_activity_start> controller = launch("pie");
		Activity activity = controller.get();
		assertEquals("Where the money goes", ((TextView)activity.findViewById(R.id.headerLabel)).getText().toString());
		CR_pieChart.PieChart chart = chart(activity);
		assertTrue(chart.getWidth() > 100 && chart.getHeight() > 100);
		// max equals the sum of the values: 50 + 30 + 20 = 100.
		assertPieces(chart, 100, new float[] {50, 30, 20}, "#C62828", "#2E7D32", "#1565C0");
		assertEquals("Rent: half of the budget", description(activity));
		
		// After a full stop and restart there must still be exactly three pieces, not a second set
		// appended.
		controller.pause().stop().restart().start().resume();
		assertPieces(chart, 100, new float[] {50, 30, 20}, "#C62828", "#2E7D32", "#1565C0");
		touch(chart, 234); // Food: from 180 to 288 degrees
		assertEquals("Food: 30 of every 100", description(activity));
		// With a total of 100, Rent's 50 covers 0–180° and Food's 30 covers 108° more. The touch
		// at 234° falls in Food, index 1.
		assertEquals(1, chart.selectedPiece);
	}
	
	@Test
	public void pieSectionWithoutValueCountsAsZero() throws Exception {
		// Index 2 is the third section, the blue one.
		screen("pie").getJSONArray("childItems").getJSONObject(2).remove("sectionValue");
		CR_pieChart.PieChart chart = chart(launch("pie").get());
		// The missing value becomes 0, so max is 50 + 30 + 0 = 80.
		assertPieces(chart, 80, new float[] {50, 30, 0}, "#C62828", "#2E7D32", "#1565C0");
	}
	
	// a server on this machine: /pieDownload.json is the chart data in stubs/, any other path an
	// empty body; it answers once the test releases it
	List<String> requests = new ArrayList<>();
	/**
	 * One count: each request waits on it until settle counts it down, and requests after that are
	 * answered at once.
	 */
	CountDownLatch release = new CountDownLatch(1);
	
	HttpServer serveStub(String path) throws Exception {
		// The stub path is relative to the working directory, so the tests must run from the
		// module root.
		byte[] body = Files.readAllBytes(Paths.get("stubs/pieDownload.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] answer = exchange.getRequestURI().getPath().equals("/pieDownload.json") ? body : new byte[0];
			// A length of -1 sends no body, so "/empty" gives the downloader an empty text.
			exchange.sendResponseHeaders(200, answer.length > 0 ? answer.length : -1);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// The URL is written into the screen before launch. "[screenId]" in it is expected to be
		// merged into "pieDownload", which the recorded request path checks.
		screen("pieDownload").put("dataURL", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		return server;
	}
	
	// releases the server and waits until the screen has hidden its progress
	void settle(Dialog progress) throws Exception {
		// The dialog must still be showing here, which proves the request is held by the latch.
		assertTrue(progress.isShowing());
		release.countDown();
		// Polls up to 500 × 10 ms, idling the main looper so results posted from the download
		// thread run. If the progress is still showing after about 5 s, the assert below fails.
		for (int i = 0;i < 500 && progress.isShowing();i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}
	
	@Test
	public void pieChartDownloadsItsDataOnceAndDrawsItFromTheCache() throws Exception {
		HttpServer server = serveStub("/[screenId].json");
		try {
			ActivityController<BT_activity_start> controller = launch("pieDownload");
			settle(ShadowDialog.getLatestDialog());
			Activity activity = controller.get();
			// Exactly one request, with the screen id already merged into the path.
			assertEquals(List.of("/pieDownload.json"), requests);
			assertPieces(chart(activity), 100, new float[] {25, 45, 20, 10}, "#8BC34A", "#FFB300", "#E64A19", "#0288D1");
			assertEquals("Spring: 25 visitors", description(activity));
			// The cache name is the itemId followed by "_screenData.txt".
			File cached = new File(activity.getCacheDir(), "pieDownload_screenData.txt");
			assertEquals(new String(Files.readAllBytes(Paths.get("stubs/pieDownload.json")), "UTF-8"), new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
			
			controller.pause().stop().restart().start().resume();
			// The restart must not download again; the four pieces come back without a second
			// request.
			assertEquals(1, requests.size());
			assertEquals(4, chart(activity).pieces.size());
		} finally {
			server.stop(0);
		}
	}
	
	@Test
	public void emptyDownloadShowsTheAlertAndCachesNothing() throws Exception {
		// The stub answers any path but /pieDownload.json with an empty body. BT_downloader saves
		// only non-empty text, so no cache file should appear.
		HttpServer server = serveStub("/empty");
		try {
			Activity activity = launch("pieDownload").get();
			settle(ShadowDialog.getLatestDialog());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The alert must carry exactly this title and message.
			assertEquals("Error", shadowOf(alert).getTitle().toString());
			assertEquals("The data for this screen could not be downloaded.", shadowOf(alert).getMessage().toString());
			assertFalse(new File(activity.getCacheDir(), "pieDownload_screenData.txt").exists());
		} finally {
			server.stop(0);
		}
	}
}
