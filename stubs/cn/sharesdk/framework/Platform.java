// Stand-in for a ShareSDK platform. There is no sign-in server: authorize() completes only when the
// PlatformDb already holds a user id, else it reports cancel; removeAccount clears the PlatformDb.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		if (listener == null) {
			return;
		}
		if (db.getUserId().length() > 0) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		} else {
			listener.onCancel(this, ACTION_AUTHORIZING);
		}
	}

	/**
	 * removeCookie is ignored here; ShareSDK's also clears the web sign-in cookies when it is
	 * true.
	 */
	public void removeAccount(boolean removeCookie) {
		db = new PlatformDb();
	}
}
