/*
 * Each call reads the delay and text from one string, makes a PendingIntent keyed by the current
 * time so earlier alarms stay set, and gives it to AlarmManager; when it fires, the broadcast
 * reaches onReceive, which posts a notification that opens TalviLinActivity. The text travels only
 * in the EXTRA_TEXT extra.
 */
package com.talvilin.crystal.pushNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvilin.crystal.utils.TalviLinUtils;
import com.talvilin.google.masterasnov.TalviLinActivity;

/**
 * Local notifications: pushLocalNotification sets an alarm, and this receiver posts the notification
 * when the alarm's broadcast arrives.
 */
public class TalviLinLocalNotification extends BroadcastReceiver {
	public static final String EXTRA_TEXT = "text";
	private static TalviLinLocalNotification instance = null;

	public static TalviLinLocalNotification getInstance() {
		if (instance == null) {
			instance = new TalviLinLocalNotification();
		}
		return instance;
	}

	// content: <秒数>_<文字>
	public void pushLocalNotification(String content) {
		Context context = TalviLinActivity.getInstance();
		// Only the first "_" splits, so the text may itself contain "_": "40_hello_world" gives 40
		// seconds and "hello_world"; with no "_", indexOf is -1 and substring(0, -1) throws.
		int split = content.indexOf("_");
		long seconds = Long.parseLong(content.substring(0, split));
		// Truncating the millisecond clock to int gives each call its own request code, so
		// FLAG_UPDATE_CURRENT does not replace an alarm set by an earlier call; two calls in the
		// same millisecond share one PendingIntent and the later text wins.
		int id = (int) System.currentTimeMillis();
		Intent intent = new Intent(context, TalviLinLocalNotification.class).putExtra(EXTRA_TEXT, content.substring(split + 1));
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock milliseconds and wakes the device; seconds * 1000 is computed
		// as a long, so 40 seconds fires at now + 40000 ms.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000,
				PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		TalviLinUtils.getInstance().printf("pushLocalNotification in " + seconds + "s: " + content);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
		// context rather than from an activity.
		Intent open = new Intent(context, TalviLinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(intent.getStringExtra(EXTRA_TEXT))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification gets a time-based id, so several alarms show as separate notifications
		// instead of replacing one another.
		nm.notify((int) System.currentTimeMillis(), notification);
	}
}
