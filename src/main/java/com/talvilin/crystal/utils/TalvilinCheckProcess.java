/*
 * Answers config request 4 by a callback instead of a return value: it scans the running processes
 * and sends "4@callback@1" or "4@callback@0" to Unity through OnGetSDKConfigCallBack.
 */
package com.talvilin.crystal.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.talvilin.crystal.access.TalviLinUnityAccess;
import com.talvilin.google.masterasnov.TalviLinActivity;

import java.util.List;

public class TalvilinCheckProcess {
	private static TalvilinCheckProcess instance = null;

	public static TalvilinCheckProcess getInstance() {
		if (instance == null) {
			instance = new TalvilinCheckProcess();
		}
		return instance;
	}

	// appMSG 为包名: 该包有进程在运行时回调 4@callback@1, 否则 4@callback@0
	public void checkAppIsRunning(String appMSG) {
		ActivityManager am = (ActivityManager) TalviLinActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		int isRunning = 0;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list is treated as nothing running, so the answer is 0.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Named secondary processes also count: for "com.a", both "com.a" and
				// "com.a:remote" match but "com.ab" does not; the loop does not stop early, and
				// any match gives 1.
				if (info.processName.equals(appMSG) || info.processName.startsWith(appMSG + ":")) {
					isRunning = 1;
				}
			}
		}
		TalviLinUnityAccess.getInstance().OnGetSDKConfigCallBack("4" + "@callback@" + isRunning);
	}
}
