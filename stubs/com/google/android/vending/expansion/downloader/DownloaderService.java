// Stand-in for the Google Play APK expansion downloader's service. The download needs Google Play's
// licence check, and this stand-in for it always refuses: every client that connects is told
// STATE_FAILED_UNLICENSED, and nothing is downloaded.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class DownloaderService extends Service {
	private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only client-update requests are answered; the library's service also handles pause,
			// continue, abort and download-flag requests.
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
				try {
					msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
							checkLicence(), 0));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	});

	public abstract String getPublicKey();

	private int checkLicence() {
		Log.w("DownloaderService", "licence check refused for key " + getPublicKey());
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}
}
