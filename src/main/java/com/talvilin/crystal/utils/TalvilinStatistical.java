/*
 * Each lifecycle method writes one fixed line through TalviLinUtils.printf, so nothing appears
 * unless Game_Is_Debug is on; GameFlowTest expects "Statistical onResume" after starting
 * TalviLinActivity, so the activity calls these from its own callbacks.
 */
package com.talvilin.crystal.utils;

import android.os.Bundle;

/** Statistics of the game's lifecycle and events ("type;value"), logged through printf. */
public class TalvilinStatistical {
	private static TalvilinStatistical instance = null;

	public static TalvilinStatistical getInstance() {
		if (instance == null) {
			instance = new TalvilinStatistical();
		}
		return instance;
	}

	public void onCreate(Bundle savedInstanceState) {
		TalviLinUtils.getInstance().printf("Statistical onCreate");
	}

	public void onStart() {
		TalviLinUtils.getInstance().printf("Statistical onStart");
	}

	public void onRestart() {
		TalviLinUtils.getInstance().printf("Statistical onRestart");
	}

	public void onResume() {
		TalviLinUtils.getInstance().printf("Statistical onResume");
	}

	public void onPause() {
		TalviLinUtils.getInstance().printf("Statistical onPause");
	}

	public void onStop() {
		TalviLinUtils.getInstance().printf("Statistical onStop");
	}

	public void onDestroy() {
		TalviLinUtils.getInstance().printf("Statistical onDestroy");
	}

	/**
	 * msg is logged unchanged: "3;5" gives "Statistical event 3;5".
	 */
	public void statistical(String msg) {
		TalviLinUtils.getInstance().printf("Statistical event " + msg);
	}
}
