/*
 * The downloader library runs this subclass as its service, as UnityDownloaderOBB names it; the
 * key is read from TalvilinGoogleConfig at call time, so changing that field before a download
 * takes effect.
 */
package com.talvilin.google.obb.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;
import com.talvilin.crystal.configuration.TalvilinGoogleConfig;

/** Downloads the APK expansion file; Google Play checks the licence with this key. */
public class UnityDownloaderService extends DownloaderService {
	@Override
	public String getPublicKey() {
		return TalvilinGoogleConfig.googleWalletPublicKey;
	}
}
