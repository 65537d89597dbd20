/*
 * Checks the Payssion path of TalviLinActivity.processPlatformPay, whose message is split on
 * underscores. With eleven fields the activity opens PaysionTypeChoiceActivity carrying the whole
 * message as payMSG, and the item picked there starts PayssionActivity. With a twelfth field, that
 * field is the payment method and PayssionActivity starts at once. Shorter or empty messages start
 * nothing and are only logged.
 */
package com.talvilin.google.masterasnov;

import static com.unity3d.player.UnityConsole.settle;
import static com.unity3d.player.UnityConsole.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.payssion.android.sdk.PayssionActivity;
import com.talvilin.Payssion.PaysionTypeChoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayssionTest {
	/**
	 * Eleven fields, of which the tests check the first four: amount, currency, description and
	 * the order id sent as track_id.
	 */
	private static final String PAY_MSG = "9.99_USD_Gold pack_order42_a@b.c_Ivan_srv_acc_role_gold60_x";

	/**
	 * Asserts the intent targets PayssionActivity and returns its request extra as text, whose
	 * toString lists the fields as name=value.
	 */
	private static String request(Intent intent) {
		assertEquals(PayssionActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getSerializableExtra(PayssionActivity.ACTION_REQUEST).toString();
	}

	@Test
	public void elevenFieldsOpenTheChoiceScreenWhosePickStartsPayssion() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.processPlatformPay(PAY_MSG);
		// settle lets any worker thread finish and runs what it posted to the main looper, so the
		// started intent is recorded before it is read.
		settle();
		Intent choice = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaysionTypeChoiceActivity.class.getName(), choice.getComponent().getClassName());
		assertEquals(PAY_MSG, choice.getStringExtra("payMSG"));
		// Built from the recorded intent, so the screen gets payMSG exactly as the activity sent
		// it.
		PaysionTypeChoiceActivity screen = Robolectric.buildActivity(PaysionTypeChoiceActivity.class, choice).setup().get();
		// Item 1 is expected to be the yamoney method, as the request checked below shows.
		shadowOf(screen.getListView()).performItemClick(1);
		String request = request(shadowOf(activity).getNextStartedActivity());
		assertTrue(request, request.contains("amount=9.99, currency=USD, pm_id=yamoney, description=Gold pack, track_id=order42"));
		// The choice screen closes itself once Payssion is started.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void twelveFieldsGoStraightToPayssion() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.processPlatformPay(PAY_MSG + "_qiwi");
		settle();
		String request = request(shadowOf(activity).getNextStartedActivity());
		assertTrue(request, request.contains("amount=9.99, currency=USD, pm_id=qiwi"));
	}

	@Test
	public void shortOrEmptyPayMsgOnlyLogsTheError() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		activity.processPlatformPay("9.99_USD_Gold");
		activity.processPlatformPay("");
		settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Both rejected calls, the three-field one and the empty one, each log one line with this
		// prefix.
		assertEquals(2, ShadowLog.getLogsForTag("TalviLin").stream().filter(l -> l.msg.startsWith("processPlatformPay(payMSG) payMSG is")).count());
		// Neither call leaves the platform screen marked open, so the answer is 0.
		assertEquals(0, activity.getIsOpenPlatformScreen(PAY_MSG));
	}
}
