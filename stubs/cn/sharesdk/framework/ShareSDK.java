// Stand-in for the ShareSDK sign-in service: keeps one Platform for each name, in memory.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Does nothing in this stub; ShareSDK's sets up the SDK.
	 */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		if (!platforms.containsKey(name)) {
			platforms.put(name, new Platform());
		}
		return platforms.get(name);
	}
}
