/*
 * Checks push setup against the GCMRegistrar stub, which keeps the registration id and the
 * on-server flag in SharedPreferences. The first start registers; a second start is expected to
 * find the stored id, answer it through getSDKConfig key 5 and mark it as on the server.
 * unregistPushNotification must clear it. A local notification is also scheduled, and its alarm is
 * fired by hand to check the Notification it posts.
 */
package com.talvilin.google.masterasnov;

import static com.unity3d.player.UnityConsole.settle;
import static com.unity3d.player.UnityConsole.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.google.android.gcm.GCMRegistrar;
import com.talvilin.crystal.access.TalviLinPlatformAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartRegistersAndTheNextFindsTheStoredId() {
		// Started and destroyed at once, so the second start below is a fresh activity that finds
		// the stored id.
		start(TalviLinActivity.class).destroy();
		String regId = GCMRegistrar.getRegistrationId(app);
		// The stub stores a random UUID, so only that the id is not empty can be checked.
		assertNotEquals("", regId);
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		assertEquals(regId, activity.getSDKConfig("5"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void unregisterClearsTheId() {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		TalviLinPlatformAccess.getInstance().unregistPushNotification(activity);
		settle();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void localNotificationIsPostedWhenItsAlarmFires() throws Exception {
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		// A delay of 60 s, then the text; only the first underscore splits, so "Come back_soon"
		// keeps its own.
		activity.pushLocalNotification("60_Come back_soon");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// Time passes between scheduling and this reading, so the delay is checked as a window
		// from 55 to 60 s.
		long inSeconds = (alarm.triggerAtTime - System.currentTimeMillis()) / 1000;
		assertTrue(inSeconds > 55 && inSeconds <= 60);
		// Robolectric's AlarmManager never fires on its own, so the alarm's PendingIntent is sent
		// by hand.
		alarm.operation.send();
		settle();
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("TalviLin", shadowOf(notification).getContentTitle());
		assertEquals("Come back_soon", shadowOf(notification).getContentText());
		// Tapping the notification is expected to reopen TalviLinActivity.
		assertEquals(TalviLinActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
