package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.talvilin.google.masterasnov.TalviLinActivity;
import com.talvilin.google.obb.downloader.UnityDownloaderService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part: starts TalviLinActivity as a phone would, then reads lines "method arg arg ..."
 * from standard input, calls that method of the activity and prints what it returns, what reached
 * Unity, any toast and any activity that was started. Not a test; run it with exec:java.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
	private static int logsSeen = 0;
	private static int toastsSeen = 0;

	/** With the argument "debug", the phone holds the file talvilin/debug, which turns the SDK's log on. */
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("debug")) {
			System.setProperty("talvilin.debug", "true");
		}
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		System.exit(new JUnitCore().run(Request.method(UnityConsole.class, "session")).wasSuccessful() ? 0 : 1);
	}

	/** The phone: external storage mounted, the download service bindable; then the activity started. */
	public static <T extends TalviLinActivity> ActivityController<T> start(Class<T> activityClass) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnityDownloaderService.class),
				Robolectric.setupService(UnityDownloaderService.class).onBind(null));
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		settle();
		return controller;
	}

	/** Lets worker threads finish (or wait in their loopers) and runs what they posted to the main thread. */
	public static void settle() {
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				Thread.State state = t.getState();
				if (t != Thread.currentThread() && !t.isDaemon()
						&& (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
					busy = true;
				}
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages that reached Unity's method, in order. */
	public static List<String> sentToUnity(String method) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("TalviLinSDK." + method + ": ")) {
				messages.add(item.msg.substring(method.length() + 14));
			}
		}
		return messages;
	}

	@Test
	public void session() throws Exception {
		if (Boolean.getBoolean("talvilin.debug")) {
			new File(Environment.getExternalStorageDirectory(), "talvilin/debug").mkdirs();
		}
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split(" +");
			if (words[0].length() == 0) {
				continue;
			}
			Method method = find(words[0], words.length - 1);
			if (method == null) {
				System.out.println("no method " + words[0] + " with " + (words.length - 1) + " arguments");
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				String word = words[i + 1];
				values[i] = word.equals("null") ? null : types[i] == int.class ? (Object) Integer.parseInt(word) : word;
			}
			method.setAccessible(true);
			Object result = method.invoke(activity, values);
			if (method.getReturnType() != void.class) {
				System.out.println("returned: " + result);
			}
			settle();
			report();
		}
	}

	private static Method find(String name, int arity) {
		for (Class<?> c = TalviLinActivity.class; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == arity) {
					return m;
				}
			}
		}
		return null;
	}

	private static void report() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; logsSeen < logs.size(); logsSeen++) {
			ShadowLog.LogItem item = logs.get(logsSeen);
			if (item.tag.equals("Unity")) {
				System.out.println("Unity <- " + item.msg);
			} else if (item.tag.equals("TalviLin") || item.tag.equals("DownloaderService")) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			String target = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
			System.out.println("started: " + target);
			if (i.getExtras() != null) {
				for (String key : i.getExtras().keySet()) {
					System.out.println("  " + key + " = " + i.getExtras().get(key));
				}
			}
		}
	}
}
