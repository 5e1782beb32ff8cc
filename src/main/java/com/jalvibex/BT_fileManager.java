/*
 * Reads and writes UTF-8 text files by name inside the app's cache directory, reached through
 * jalvibex_appDelegate.rootApp, so nothing here works before the application's onCreate has run.
 * BT_downloader saves through it; a read that fails yields "".
 */
package com.jalvibex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files in the app's cache folder.
 */
public class BT_fileManager {
	
	/**
	 * The name is resolved under the cache directory, so a name containing separators points into
	 * a subfolder of it.
	 */
	static File cachedFile(String fileName) {
		return new File(jalvibex_appDelegate.rootApp.getCacheDir(), fileName);
	}
	
	public static boolean doesCachedFileExist(String fileName) {
		return cachedFile(fileName).exists();
	}
	
	public static String readTextFileFromCache(String fileName) {
		try {
			return new String(Files.readAllBytes(cachedFile(fileName).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			BT_debugger.showIt("BT_fileManager: can't read " + fileName + " " + e);
			return "";
		}
	}
	
	/**
	 * Replaces any file of that name. An IOException goes to the caller; BT_downloader catches it
	 * and returns "", so a failed save makes the whole download count as failed.
	 */
	public static void saveTextFileToCache(String text, String fileName) throws IOException {
		Files.write(cachedFile(fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
