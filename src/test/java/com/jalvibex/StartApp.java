/*
 * Starts the launcher on the screen named by the itemId system property, or on the first screen
 * when the property is unset. It then lets pending work run for about two seconds and prints every
 * visible text, each WebView's HTML and any alert still showing. Finally it saves a PNG of the
 * window under target/. NATIVE graphics mode makes draw produce real pixels.
 */
package com.jalvibex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the launcher activity on the screen named by -DitemId (else the first),
 * its texts printed and a PNG of it written to target/. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	
	@Test
	public void start() throws Exception {
		String itemId = System.getProperty("itemId");
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("itemId", itemId);
		Activity activity = Robolectric.buildActivity(BT_activity_start.class, intent).setup().get();
		// 100 × 20 ms is about 2 s. A download slower than that has not been drawn when the texts
		// and picture are taken.
		for (int i = 0;i < 100;i++) { // let a download come back and be drawn
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog is printed, so a progress dialog still up is skipped.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf((AlertDialog)dialog).getTitle() + ": " + shadowOf((AlertDialog)dialog).getMessage());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// With no property set, the name comes out as target/screen-null.png.
		String file = "target/screen-" + itemId + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}
	
	/**
	 * Walks the tree depth first. Buttons are TextViews, so their labels print too, and a text
	 * hidden by a hidden parent is left out.
	 */
	static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("text: " + ((TextView)view).getText());
		}
		if (view instanceof WebView) {
			System.out.println("web view: " + shadowOf((WebView)view).getLastLoadDataWithBaseURL().data);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0;i < ((ViewGroup)view).getChildCount();i++) {
				print(((ViewGroup)view).getChildAt(i));
			}
		}
	}
}
