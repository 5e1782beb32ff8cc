package com.jalvibex;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a URL as text and keeps a copy in the app's cache.
 */
public class BT_downloader {
	private final String downloadURL;
	/**
	 * empty means the text is not written to the cache
	 */
	private String saveAsFileName = "";
	
	public BT_downloader(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	
	public void setSaveAsFileName(String saveAsFileName) {
		this.saveAsFileName = saveAsFileName;
	}
	
	// the body as text, saved in the cache when there is one; "" on any failure
	public String downloadTextData() {
		// blocks until the whole body is read; Android refuses network on the main thread, so call
		// it from another
		try (InputStream in = new URL(downloadURL).openStream()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// an empty body leaves any earlier cached file as it was
			if (text.length() > 0 && saveAsFileName.length() > 0) {
				// an IOException here is caught below, so the caller gets "" although the body
				// arrived
				BT_fileManager.saveTextFileToCache(text, saveAsFileName);
			}
			return text;
		} catch (Exception e) {
			BT_debugger.showIt("BT_downloader: " + downloadURL + " failed " + e);
			return "";
		}
	}
}
