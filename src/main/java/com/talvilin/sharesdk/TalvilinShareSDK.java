/*
 * Login goes through ShareSDK: a listener set on the platform sends success to OnLoginCallBack and
 * error or cancel to showMessage. Sharing starts one plain-text ACTION_SEND intent and rating
 * opens the store page, both from TalviLinActivity; shareInit must run before any platform is
 * used.
 */
package com.talvilin.sharesdk;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.talvilin.crystal.access.TalviLinUnityAccess;
import com.talvilin.crystal.utils.TalviLinUtils;
import com.talvilin.google.masterasnov.TalviLinActivity;

import java.util.HashMap;

/** Social login, share and rating through ShareSDK and Android's own intents. */
public class TalvilinShareSDK {
	private static TalvilinShareSDK instance = null;

	public static TalvilinShareSDK getInstance() {
		if (instance == null) {
			instance = new TalvilinShareSDK();
		}
		return instance;
	}

	public void shareInit() {
		ShareSDK.initSDK(TalviLinActivity.getInstance());
	}

	// 登录成功回调 Unity: <index>_<type>_<userId>_<token>
	public void ShareLogin(final String platformName, final int index, final int type) {
		Platform platform = ShareSDK.getPlatform(platformName);
		// The listener replaces any earlier one on this platform, so only the latest call's index
		// and type are reported.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// User id and token are read from the platform's stored db once authorize
				// completes; with index 1, type 2, user "u" and token "t" the text is "1_2_u_t",
				// and a "_" inside them would shift the fields.
				TalviLinUnityAccess.getInstance().OnLoginCallBack(index + "_" + type + "_" + platform.getDb().getUserId()
						+ "_" + platform.getDb().getToken());
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				TalviLinUtils.getInstance().DebugErrorLog(platformName + " login error " + t);
				TalviLinUnityAccess.getInstance().showMessage(platformName + " login failed");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// A cancel sends the same text as an error, so the game cannot tell them apart;
				// only the error is logged.
				TalviLinUnityAccess.getInstance().showMessage(platformName + " login failed");
			}
		});
		// The result comes later through the listener, not as a return value.
		platform.authorize();
	}

	public void launchShare(String title, String text, String imageUrl, String url) {
		String content = text;
		// An empty url or imageUrl is skipped; the url goes before the image, each on its own
		// line, so text "Come_play", image "i" and url "g" give "Come_play\ng\ni".
		if (url.length() > 0) {
			content += "\n" + url;
		}
		if (imageUrl.length() > 0) {
			content += "\n" + imageUrl;
		}
		// The image link goes only as text, and the intent starts without a chooser, so the system
		// resolves it as usual.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content);
		TalviLinActivity.getInstance().startActivity(intent);
	}

	// 打开本应用的商店页面评分
	public void SocialAndComment() {
		TalviLinActivity activity = TalviLinActivity.getInstance();
		// The market scheme needs an installed store app; with none, startActivity throws
		// ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
