/*
 * startDownloaderOBB asks the downloader library whether the expansion file must be fetched and,
 * if so, creates and connects a client stub; onServiceConnected and onDownloadProgress receive the
 * service's callbacks, and getDownloaderOBBProgressInfo reports the latest progress. onDestroy
 * disconnects the stub, and all Context access goes through TalviLinActivity.getInstance().
 */
package com.talvilin.google.obb.downloader;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IStub;
import com.talvilin.crystal.utils.TalviLinUtils;
import com.talvilin.google.masterasnov.TalviLinActivity;

/** The APK expansion file (OBB): where it is, and its download when it is missing. */
public class UnityDownloaderOBB {
	private static UnityDownloaderOBB instance = null;
	/**
	 * Non-null only between a started download and onDestroy; onServiceConnected dereferences it,
	 * so it must not run before startDownloaderOBB has created the stub.
	 */
	private IStub mDownloaderClientStub = null;
	/**
	 * The latest progress report, kept so the game can poll it; null until the first report
	 * arrives.
	 */
	private DownloadProgressInfo mProgress = null;

	public static UnityDownloaderOBB getInstance() {
		if (instance == null) {
			instance = new UnityDownloaderOBB();
		}
		return instance;
	}

	public void startDownloaderOBB() {
		TalviLinActivity activity = TalviLinActivity.getInstance();
		try {
			// NO_DOWNLOAD_REQUIRED means the file is already in place, so no stub is made and
			// progress stays "0_0".
			if (DownloaderClientMarshaller.startDownloadServiceIfRequired(activity,
					UnityDownloaderService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(activity, UnityDownloaderService.class);
				// connect binds to the download service; the disconnect in onDestroy pairs with
				// it.
				mDownloaderClientStub.connect(activity);
			}
		} catch (NameNotFoundException e) {
			TalviLinUtils.getInstance().DebugErrorLog("startDownloaderOBB " + e);
		}
	}

	public void onServiceConnected(Messenger m) {
		// Gives the service this client's messenger so later progress and state updates reach the
		// stub.
		DownloaderServiceMarshaller.CreateProxy(m).onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		mProgress = progress;
	}

	public String getGoogleOBBFilePath() {
		Context context = TalviLinActivity.getInstance();
		try {
			// true asks for the main expansion file, whose name includes the installed
			// versionCode, so a build with a new versionCode looks for a new file.
			String fileName = Helpers.getExpansionAPKFileName(context, true,
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			// The full save path is returned only when the file exists; otherwise the method ends
			// with "".
			if (Helpers.doesFileExist(context, fileName)) {
				return Helpers.generateSaveFileName(context, fileName);
			}
		} catch (NameNotFoundException e) {
			TalviLinUtils.getInstance().DebugErrorLog("getGoogleOBBFilePath " + e);
		}
		return "";
	}

	public String getDownloaderOBBProgressInfo() {
		if (mProgress == null) {
			return "0_0";
		}
		// Raw byte counts joined by "_": 2500000 done of 10000000 gives "2500000_10000000".
		return mProgress.mOverallProgress + "_" + mProgress.mOverallTotal;
	}

	public void onDestroy() {
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(TalviLinActivity.getInstance());
			// Nulled so a second onDestroy does not disconnect again.
			mDownloaderClientStub = null;
		}
	}
}
