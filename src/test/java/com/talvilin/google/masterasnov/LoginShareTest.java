/*
 * Robolectric tests for login, share and rating through TalviLinActivity, reading what was sent to
 * Unity and which activities started. Stored platform accounts are prepared through ShareSDK's db
 * before the calls, since the social login answers from them.
 */
package com.talvilin.google.masterasnov;

import static com.unity3d.player.UnityConsole.sentToUnity;
import static com.unity3d.player.UnityConsole.settle;
import static com.unity3d.player.UnityConsole.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginShareTest {
	@Test
	public void loginScreenIsShownOnLoginAndReLogin() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.processSDKLogin();
		activity.processSDKReLogin(0);
		activity.processSDKReLogin(1);
		settle();
		// Login and both kinds of re-login send the same login-screen text: a count followed by
		// that many button labels, all joined by "_".
		assertEquals(Arrays.asList("2_VK login_FB login", "2_VK login_FB login", "2_VK login_FB login"),
				sentToUnity("ShowLoginScreen"));
	}

	@Test
	public void socialLoginAnswersTheUserOrAFailure() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// One platform gets a stored user and token and the other has its account removed, so one
		// login succeeds and the other fails.
		ShareSDK.getPlatform("Facebook").getDb().putUserId("fb-user");
		ShareSDK.getPlatform("Facebook").getDb().putToken("fb-token");
		ShareSDK.getPlatform("VKontakte").removeAccount(true);
		// The number after "_" is the login index, which the success answer carries first, so
		// "24_1" gives "1_2_...".
		activity.getSDKConfig("24_1");
		activity.getSDKConfig("25_0");
		assertEquals("", activity.getSDKConfig("23"));
		settle();
		// Only the platform with stored data answers OnLoginCallBack; the removed account sends
		// the failure message instead.
		assertEquals(Arrays.asList("1_2_fb-user_fb-token"), sentToUnity("OnLoginCallBack"));
		assertEquals(Arrays.asList("VKontakte login failed"), sentToUnity("showMessage"));
	}

	private static Intent nextStarted(TalviLinActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void shareOpensTheShareSheetWithWhatIsGiven() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// Fields are separated by "@launchShare@", so "_" inside them survives; the order is
		// title, text, image, url.
		activity.getSDKConfig("29_Title@launchShare@Come_play@launchShare@http://img@launchShare@http://game");
		activity.getSDKConfig("29_Title@launchShare@Only text");
		settle();
		// getNextStartedActivity returns the most recent intent first, so the short share comes
		// out before the full one.
		assertEquals("Only text", nextStarted(activity).getStringExtra(Intent.EXTRA_TEXT)); // the latest first
		Intent full = nextStarted(activity);
		assertEquals(Intent.ACTION_SEND, full.getAction());
		assertEquals("Title", full.getStringExtra(Intent.EXTRA_SUBJECT));
		// The url comes before the image, although the image is given first.
		assertEquals("Come_play\nhttp://game\nhttp://img", full.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void case19SignsThePlatformsOutBeforeSharing() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// Each platform gets a stored user so the test can see type 19 clear it.
		for (String name : new String[] { "VKontakte", "Facebook", "GooglePlus" }) {
			ShareSDK.getPlatform(name).getDb().putUserId("user");
		}
		activity.getSDKConfig("19_Title@launchShare@Text");
		for (String name : new String[] { "VKontakte", "Facebook", "GooglePlus" }) {
			// After type 19 every stored user id reads "", and the share sheet then opens with the
			// text.
			assertEquals("", ShareSDK.getPlatform(name).getDb().getUserId());
		}
		assertEquals("Text", nextStarted(activity).getStringExtra(Intent.EXTRA_TEXT));
		// With only a title, the subject is still set and no text part is needed.
		activity.getSDKConfig("19_Title only");
		assertEquals("Title only", nextStarted(activity).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void case20OpensThisAppsStorePage() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.getSDKConfig("20");
		Intent rate = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The test app's package name fills the store link.
		assertEquals("market://details?id=com.talvilin.google.masterasnov", rate.getDataString());
	}

	@Test
	public void callBacksReachUnityUnderTheirNames() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.OnLoginCallBack("0_0_u_t");
		activity.OnLogoutCallBack();
		activity.OnSDKVersionUpdateFinishCallBack();
		activity.showMessage("hello");
		// These type codes answer through OnGetSDKConfigCallBack rather than a return value.
		for (String type : new String[] { "28", "30", "33", "37" }) {
			activity.getSDKConfig(type);
		}
		assertEquals(Arrays.asList("0_0_u_t"), sentToUnity("OnLoginCallBack"));
		assertEquals(Arrays.asList(""), sentToUnity("OnLogoutCallBack"));
		assertEquals(Arrays.asList(""), sentToUnity("OnSDKVersionUpdateFinishCallBack"));
		assertEquals(Arrays.asList("hello"), sentToUnity("showMessage"));
		// The answers arrive in call order; the prefix counts 0 to 3 rather than repeating the
		// type code, and only the first answers 1.
		assertEquals(Arrays.asList("0@callback@1", "1@callback@0", "2@callback@0", "3@callback@0"),
				sentToUnity("OnGetSDKConfigCallBack"));
	}
}
