// Stand-in for the Google Play APK expansion downloader: where an expansion file lives.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator
				+ fileName;
	}

	/**
	 * Checks only that the file exists; the library's version also compares the file with an
	 * expected size.
	 */
	public static boolean doesFileExist(Context c, String fileName) {
		return new File(generateSaveFileName(c, fileName)).isFile();
	}
}
