/*
 * Robolectric tests that drive TalviLinActivity the way Unity does, through its process*,
 * getSDKConfig and callback methods, and check the static config, the "TalviLin" log, started
 * intents and the messages recorded by sentToUnity. getSDKConfig takes "<type>" or "<type>_<data>"
 * and either returns the answer or, for some types, replies through OnGetSDKConfigCallBack as
 * "<index>@callback@<value>".
 */
package com.talvilin.google.masterasnov;

import static com.unity3d.player.UnityConsole.sentToUnity;
import static com.unity3d.player.UnityConsole.settle;
import static com.unity3d.player.UnityConsole.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.talvilin.crystal.configuration.TalviLinConfig;
import com.talvilin.crystal.configuration.TalvilinGoogleConfig;
import com.talvilin.crystal.utils.TalviLinUtils;
import com.talvilin.crystal.utils.TalvilinOpenURL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
	/**
	 * Only the tag TalviLinUtils writes with is scanned, and a match must be the whole message.
	 */
	private static boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalviLin")) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startTellsUnityTheSdkIsReadyAndDestroyRunsTheSdkExit() {
		ActivityController<TalviLinActivity> controller = start(TalviLinActivity.class);
		// Init completion is reported exactly once, with "0".
		assertEquals(Arrays.asList("0"), sentToUnity("OnSDKInitFinishCallBack"));
		controller.destroy();
		// Destroying the activity ends the whole process, which ShadowProcess records instead of
		// killing the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void gameFlowTakesTheAccountOnTheFirstEnterOnly() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// The calls follow a game's order: back to the login screen, role creation, two enters and
		// a level up; the second enter, with acc2, must not overwrite the first.
		activity.processGameRetureLoginScreen();
		activity.processEnterCreationRole();
		// The account text splits on "_": field 0 is the account, 2 the user id and 5 the server,
		// and cid takes the user id, so this gives acc1, uid1, srv1 and uid1.
		activity.processEnterGame("acc1_name_uid1_lv_1_srv1_zone");
		activity.processEnterGame("acc2_name_uid2_lv_1_srv2_zone");
		activity.processUserLevelUp(5);
		settle();
		assertEquals("acc1 uid1 srv1 uid1", TalvilinGoogleConfig.Game_Account + " " + TalvilinGoogleConfig.Game_UserID
				+ " " + TalviLinConfig.serverID + " " + TalviLinConfig.cid);
		// A version update returns 2, and the user center is empty, with "" for index 0.
		assertEquals(2, activity.processSDKVersionUpdate());
		assertEquals(0, activity.getSDKUserCenterAmount());
		assertEquals("", activity.getSDKUserCenterCententForIndex(0));
	}

	@Test
	public void shortOrEmptyAccountIsOnlyLogged() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// Set first, so the test can see that neither bad message changes it.
		TalvilinGoogleConfig.Game_Account = "before";
		activity.processGameRetureLoginScreen();
		// Three fields are too few and are logged as an error; the empty message is logged as
		// null; neither throws.
		activity.processEnterGame("acc_name_uid");
		activity.processGameRetureLoginScreen();
		activity.processEnterGame("");
		assertEquals("before", TalvilinGoogleConfig.Game_Account);
		assertTrue(logged("processEnterGame( accountMSG) accountMSG is error"));
		assertTrue(logged("processEnterGame( accountMSG) accountMSG is null"));
	}

	@Test
	public void deviceQueriesAnswer() throws Exception {
		ActivityController<TalviLinActivity> controller = start(TalviLinActivity.class);
		TalviLinActivity activity = controller.get();
		// Pairs of type code and exact expected answer, read two at a time; the last pair shows a
		// type that carries data after "_".
		String[] fixed = { "7", "1", "8", "5000", "9", "", "10", "1", "11", "", "13", "", "14", "0", "40_hello", "aGVsbG8=" };
		for (int i = 0; i < fixed.length; i += 2) {
			// The type is passed as the assertion message, so a failure names the code that broke.
			assertEquals(fixed[i], fixed[i + 1], activity.getSDKConfig(fixed[i]));
		}
		for (String size : new String[] { "21", "22", "50" }) {
			// These answers depend on the device, so only their shape is checked: digits with a
			// dot or comma, a space, then a unit such as "12 MB".
			assertTrue(size, activity.getSDKConfig(size).matches("[0-9.,]+ [kMGT]?B"));
		}
		// Type 35 answers a JSON object of device fields; only MODEL is compared with Build.
		assertEquals(Build.MODEL, new JSONObject(activity.getSDKConfig("35")).getString("MODEL"));
		String udid = activity.getSDKConfig("12");
		// Asked twice and again after a new activity starts, the id stays the same because sync
		// saved it in SharedPreferences.
		assertEquals(udid, activity.getSDKConfig("12"));
		controller.destroy();
		assertEquals(udid, start(TalviLinActivity.class).get().getSDKConfig("12"));
	}

	@Test
	public void signatureIsTheMd5OfSignDataAndKey() throws Exception {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				(TalviLinUtils.getInstance().getSign() + "order=1" + TalviLinConfig.Game_App_Sign_Key).getBytes("UTF-8"));
		// %032x on a positive BigInteger zero-pads to 32 hex digits, matching md5Hex's per-byte
		// output, so a digest starting with byte 0x0a still reads "0a...".
		assertEquals(String.format("%032x", new BigInteger(1, digest)), activity.getSDKConfig("17_order=1"));
		// With no data after the type, the answer is "", not a hash of the key alone.
		assertEquals("", activity.getSDKConfig("17"));
	}

	@Test
	public void case4AnswersWhetherAnAppRuns() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// The test app's own package is running and an unknown one is not; both answers arrive in
		// call order.
		activity.getSDKConfig("4_com.talvilin.google.masterasnov");
		activity.getSDKConfig("4_com.example.absent");
		assertEquals(Arrays.asList("4@callback@1", "4@callback@0"), sentToUnity("OnGetSDKConfigCallBack"));
	}

	@Test
	public void debugFileTurnsTheLogOn() throws Exception {
		// Reset first because the switch is static and another test turns it on.
		TalviLinConfig.Game_Is_Debug = false;
		start(TalviLinActivity.class).destroy();
		// Without the marker directory, init neither turns debug on nor writes its log line.
		assertFalse(TalviLinConfig.Game_Is_Debug || logged("processSDKInit(final Bundle bundle)"));
		// Creating talvilin/debug on external storage is what turns debug on at the next start.
		new File(Environment.getExternalStorageDirectory(), "talvilin/debug").mkdirs();
		start(TalviLinActivity.class);
		assertTrue(TalviLinConfig.Game_Is_Debug && logged("processSDKInit(final Bundle bundle)"));
	}

	@Test
	public void webPageKeepsTheGameOpenUntilItCloses() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// Only the first "_" separates type from data, so the URL keeps its own "_".
		activity.getSDKConfig("6_http://example.org/a_b");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalvilinOpenURL.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.org/a_b", TalvilinOpenURL.loadURL);
		ActivityController<TalvilinOpenURL> page = Robolectric.buildActivity(TalvilinOpenURL.class, web).setup();
		// While the page is open, exit is ignored and the game keeps running.
		activity.processExitGame();
		assertFalse(activity.isFinishing());
		// Back with no history closes the page, destroy clears the web flag, and then exit
		// finishes the game.
		page.get().onBackPressed();
		page.pause().stop().destroy();
		activity.processExitGame();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void statisticsAndLifecycleAreLogged() {
		// Turned on because these lines go through printf and would be dropped otherwise.
		TalviLinConfig.Game_Is_Debug = true;
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// The "type;value" text reaches TalvilinStatistical unchanged.
		activity.statisticalInterface("3;5");
		assertTrue(logged("Statistical onResume") && logged("Statistical event 3;5"));
	}

	@Test
	public void exitFinishesAndDestroyDisposesBilling() {
		ActivityController<TalviLinActivity> controller = start(TalviLinActivity.class);
		// Starting a purchase creates the billing helper, and settle lets its setup finish before
		// exit.
		controller.get().initGoogleWalletPay("com.talvilin.gold60", "p");
		settle();
		controller.get().processExitGame();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// Destroy disposes the helper and nulls the static field.
		assertNull(TalviLinActivity.mHelper);
	}
}
