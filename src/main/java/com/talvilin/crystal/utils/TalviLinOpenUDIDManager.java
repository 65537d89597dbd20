/*
 * sync must run before getOpenUDID, which returns null until then; later runs read the saved value
 * back, so the id stays the same across restarts, as the config type 12 test checks.
 */
package com.talvilin.crystal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * Keeps one OpenUDID for this app, made once from ANDROID_ID (16 random hex digits when the device has
 * none) and kept in SharedPreferences.
 */
public class TalviLinOpenUDIDManager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID = null;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = prefs.getString(PREF_KEY, null);
		if (openUDID == null) {
			openUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (openUDID == null || openUDID.length() == 0) {
				// %016x pads to 16 lower-case hex digits, so 255 becomes 00000000000000ff, and a
				// negative long prints as its two's-complement bits.
				openUDID = String.format("%016x", new SecureRandom().nextLong());
			}
			// commit writes synchronously, so the value is stored before sync returns.
			prefs.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
