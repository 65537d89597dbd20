/*
 * Drives Google Play in-app billing through TalviLinActivity. initGoogleWalletPay starts a
 * purchase, and onActivityResult with RC_REQUEST delivers its result; a paid purchase whose
 * developer payload matches is reported to Unity's onGooglePayOrderIDCallBack. A SKU that is still
 * owned is reported again instead of bought, until getSDKConfig key 27 or a successful server
 * check through key 2 consumes it. Further tests cover the owned-purchase scan after entering the
 * game and the pay log posted to a local HttpServer. Billing work runs on other threads, so each
 * step is followed by settle.
 */
package com.talvilin.google.masterasnov;

import static com.unity3d.player.UnityConsole.sentToUnity;
import static com.unity3d.player.UnityConsole.settle;
import static com.unity3d.player.UnityConsole.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.talvilin.crystal.access.TalviLinPlatformAccess;
import com.talvilin.crystal.configuration.TalviLinConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Minimal purchase data: order id GPA.1, the SKU and the developer payload.
	 */
	private static String json(String sku, String payload) {
		return "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
	}

	/**
	 * The message Unity is expected to get: the payload, the callback name, the purchase JSON, the
	 * callback name again and the signature "sig", e.g.
	 * p1onGooglePayOrderIDCallBack{...}onGooglePayOrderIDCallBacksig.
	 */
	private static String reported(String sku, String payload) {
		return payload + "onGooglePayOrderIDCallBack" + json(sku, payload) + "onGooglePayOrderIDCallBacksig";
	}

	// The purchase result as Google Play hands it back: only a test delivers a paid one.
	private static void buy(TalviLinActivity activity, String sku, String payload, String paidPayload) {
		activity.initGoogleWalletPay(sku, payload);
		settle();
		// The returned data carries paidPayload, so any value other than payload stands for a
		// purchase not made by this request.
		activity.onActivityResult(TalviLinActivity.RC_REQUEST, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", json(sku, paidPayload)).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		settle();
	}

	@Test
	public void paidPurchaseReachesUnityAndAnOwnedSkuIsReportedInsteadOfBoughtAgain() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		buy(activity, "com.talvilin.gold60", "p1", "p1");
		// gold60 is still owned, so this request reports the p1 purchase a second time instead of
		// buying with p2.
		activity.initGoogleWalletPay("com.talvilin.gold60", "p2");
		settle();
		String paid = reported("com.talvilin.gold60", "p1");
		List<String> expected = new ArrayList<String>();
		expected.add(paid);
		expected.add(paid);
		assertEquals(expected, sentToUnity("onGooglePayOrderIDCallBack"));
		activity.getSDKConfig("27"); // consumes the last reported purchase
		settle();
		// Now that it is consumed, p3 starts a new purchase that gets no result here, so the count
		// stays at 2.
		activity.initGoogleWalletPay("com.talvilin.gold60", "p3");
		settle();
		assertEquals(2, sentToUnity("onGooglePayOrderIDCallBack").size());
	}

	@Test
	public void purchaseStartedWhileTheOwnedPurchaseScanSetsUpIsDelivered() throws Exception {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// Counts the setups already under way, earlier tests' leftovers included, so the waits
		// below are relative to it.
		long setups = billingSetupsStarted(0);
		activity.processGameRetureLoginScreen();
		activity.processEnterGame("acc_name_uid_lv_0_srv_zone");
		// Entering the game starts the owned-purchase scan's billing setup; the purchase below
		// starts a second one while the first may still be running.
		billingSetupsStarted(setups + 1);
		activity.initGoogleWalletPay("com.talvilin.gold300", "p1");
		billingSetupsStarted(setups + 2);
		settle();
		activity.onActivityResult(TalviLinActivity.RC_REQUEST, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", json("com.talvilin.gold300", "p1")).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		settle();
		// Exactly one report: the purchase started during the scan's setup is neither lost nor
		// sent twice.
		assertEquals(1, sentToUnity("onGooglePayOrderIDCallBack").size());
		activity.getSDKConfig("27");
		settle();
	}

	// Waits (at most 5 s) until at least count billing setups have started; counted from a start, as an
	// earlier test's threads may still be setting up.
	private static long billingSetupsStarted(long count) throws InterruptedException {
		long started = 0;
		// 500 polls of 10 ms give the 5 s limit; the last count is returned even if it never
		// reaches count, so a caller does not fail here.
		for (int i = 0; i < 500 && (started = ShadowLog.getLogsForTag("IabHelper").stream()
				.filter(item -> item.msg.equals("Starting in-app billing setup.")).count()) < count; i++) {
			Thread.sleep(10);
		}
		return started;
	}

	@Test
	public void cancelledPurchaseOrForeignPayloadSendsNothing() {
		TalviLinConfig.Game_Is_Debug = true;
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.initGoogleWalletPay("com.talvilin.unlisted", "mine");
		settle();
		// A cancelled result with no data sends nothing and is expected to log "Error purchasing:
		// ".
		activity.onActivityResult(TalviLinActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
		settle();
		// Data carrying the payload "theirs" for a request made with "mine" fails the authenticity
		// check, so nothing reaches Unity.
		buy(activity, "com.talvilin.unlisted", "mine", "theirs");
		assertEquals(0, sentToUnity("onGooglePayOrderIDCallBack").size());
		assertTrue(logged("Error purchasing: "));
		assertTrue(logged("Error purchasing. Authenticity verification failed."));
	}

	@Test
	public void ownedPurchaseScanReportsEachOwnedSku() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		buy(activity, "com.talvilin.gold300", "p1", "p1");
		// The scan run on entering the game finds gold300 still owned and reports it again, so
		// there are two reports in all.
		activity.processGameRetureLoginScreen();
		activity.processEnterGame("acc_name_uid_lv_0_srv_zone");
		settle();
		assertEquals(2, sentToUnity("onGooglePayOrderIDCallBack").size());
		activity.getSDKConfig("27");
		settle();
	}

	@Test
	public void serverCheckConsumesAndRecordsTheUsdPriceElseToasts() {
		TalviLinConfig.Game_Is_Debug = true;
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		buy(activity, "com.talvilin.gold980", "p1", "p1");
		// Key 2 carries the server's answer with the purchase between signedData= and signature=;
		// with 0 in the second field the test expects the consume-failure toast, with 1 the
		// purchase is consumed and event 11 is logged with gold980's USD price, 14.99.
		activity.getSDKConfig("2_0_x_signedData=" + json("com.talvilin.gold980", "p1") + "signature=sig");
		settle();
		assertEquals("Google product consumeAsync failure", ShadowToast.getTextOfLatestToast());
		activity.getSDKConfig("2_1_x_signedData=" + json("com.talvilin.gold980", "p1") + "signature=sig");
		settle();
		assertTrue(logged("Statistical event 11;14.99"));
		// The check consumed gold980, so p2 starts a new purchase and the count stays at buy's
		// single report.
		activity.initGoogleWalletPay("com.talvilin.gold980", "p2");
		settle();
		assertEquals(1, sentToUnity("onGooglePayOrderIDCallBack").size());
	}

	@Test
	public void payLogIsGatheredAndPostedOnlyWhenTurnedOn() throws Exception {
		final List<String> posts = new ArrayList<String>();
		// Port 0 lets the system pick a free port; the handler records each request body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/paylog", exchange -> {
			// The \A delimiter makes next() return the whole body at once.
			String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			posts.add(body);
		});
		server.start();
		try {
			TalviLinActivity activity = start(TalviLinActivity.class).get();
			// Key 44 sets the URL the pay log is posted to.
			activity.getSDKConfig("44_http://127.0.0.1:" + server.getAddress().getPort() + "/paylog");
			TalviLinPlatformAccess access = TalviLinPlatformAccess.getInstance();
			// Written while the log is off, so it must not appear in the post.
			access.writePayLog("while off");
			TalviLinConfig.Push_PayLogString = true;
			// A push asked for while the log is off posts nothing.
			access.writePayLog("");
			// Key 47 with only the name answers -1 before rupurchaselog is turned on.
			assertEquals("-1", activity.getSDKConfig("47_rupurchaselog"));
			// The trailing 1 turns the pay log on.
			activity.getSDKConfig("47_rupurchaselog_1");
			access.writePayLog("gathered line");
			settle();
			// Gathering alone posts nothing until a push is asked for.
			assertEquals(0, posts.size());
			TalviLinConfig.Push_PayLogString = true; // as a purchase or consume result does
			access.writePayLog("");
			// The post is sent on another thread, so the test polls for up to 5 s (100 × 50 ms).
			for (int i = 0; i < 100 && posts.isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals(1, posts.size());
			String post = posts.get(0);
			assertTrue(post.contains("serverID=") && post.contains("clientVersion=") && post.contains("zone="));
			// errorInfo holds the gathered log as URL-encoded Base64; the MIME decoder allows line
			// breaks inside it.
			String errorInfo = URLDecoder.decode(post.replaceAll(".*errorInfo=([^&]*).*", "$1"), "UTF-8");
			String log = new String(Base64.getMimeDecoder().decode(errorInfo), "UTF-8");
			assertTrue(log.contains("gathered line") && !log.contains("while off"));
		} finally {
			// TalviLinConfig fields are static, so the log is turned off again to keep it from
			// carrying into other tests.
			TalviLinConfig.ifPayLog = false;
			server.stop(0);
		}
	}

	/**
	 * True if any log line tagged TalviLin starts with the given text.
	 */
	private static boolean logged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalviLin")) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}
}
