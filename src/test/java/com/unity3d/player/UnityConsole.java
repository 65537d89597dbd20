/*
 * Shared harness for the tests and for the interactive session. start prepares the Robolectric
 * phone and the activity. settle waits until no non-daemon thread is running and drains the main
 * looper. sentToUnity reads Unity messages back from the log lines tagged Unity. The session loop
 * reads commands, invokes them by reflection through call, then settles and prints everything new
 * through report, whose counters remember what was already printed; screens the game starts are
 * kept in opened, newest last, for back and for the closing check.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
 * Unity, any toast and any activity that was started, which it opens as a phone would. "back" presses
 * back on the screen opened last; "restart" closes the game and starts it again. Not a test; run it
 * with exec:java.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
	/**
	 * Index of the first log entry that report has not printed yet; ShadowLog keeps every entry,
	 * so only the entries after it are new.
	 */
	private static int logsSeen = 0;
	private static int toastsSeen = 0;
	/**
	 * Screens the game opened, oldest first; report removes each one once it is finishing.
	 */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		// Unchecked: any class named by an intent is treated as an Activity, and one that is not
		// fails when it is built.
		return (Class<? extends Activity>) Class.forName(name);
	}

	/** With the argument "debug", the phone holds the file talvilin/debug, which turns the SDK's log on. */
	public static void main(String[] args) {
		// Passed on as a system property because JUnitCore runs session as a test and gives it no
		// arguments.
		if (args.length > 0 && args[0].equals("debug")) {
			System.setProperty("talvilin.debug", "true");
		}
		// A value already set is kept; otherwise Robolectric is told not to use its
		// preinstrumented jars.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		// Runs only the session method under the Robolectric runner; the exit code is 0 when it
		// passes.
		System.exit(new JUnitCore().run(Request.method(UnityConsole.class, "session")).wasSuccessful() ? 0 : 1);
	}

	/** The phone: external storage mounted, the download service bindable; then the activity started. */
	public static <T extends TalviLinActivity> ActivityController<T> start(Class<T> activityClass) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Binding to UnityDownloaderService hands back the binder of a service instance
		// Robolectric sets up, so the downloader client's connection reaches its Messenger.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UnityDownloaderService.class),
				Robolectric.setupService(UnityDownloaderService.class).onBind(null));
		// setup() takes the activity through create, start, post-create, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		settle();
		return controller;
	}

	/** Lets worker threads finish (or wait in their loopers) and runs what they posted to the main thread. */
	public static void settle() {
		// quiet counts rounds in a row with no busy thread; three end the wait, and 500 rounds of
		// at least 10 ms cap it at about 5 s.
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				Thread.State state = t.getState();
				// Daemon threads, and threads that are waiting or sleeping (such as idle loopers),
				// do not count as busy.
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
		// One more idle, in case a thread posted work after the last round.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages that reached Unity's method, in order. */
	public static List<String> sentToUnity(String method) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("TalviLinSDK." + method + ": ")) {
				// Cuts "TalviLinSDK." (12 characters), the method name and ": " (2); for
				// onGooglePayOrderIDCallBack, which is 26 long, the message starts at index 40.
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
		ActivityController<TalviLinActivity> game = start(TalviLinActivity.class);
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			// Only the first word picks the command; call splits the full line again for its
			// arguments.
			String name = line.trim().split(" ")[0];
			if (name.equals("restart")) {
				game.destroy();
				game = start(TalviLinActivity.class);
			} else if (name.equals("back") && !opened.isEmpty()) {
				// With no opened screen, "back" falls through to call and is looked up as a method
				// of the activity.
				opened.get(opened.size() - 1).get().onBackPressed();
			} else if (name.length() > 0) {
				call(game.get(), line.trim());
			}
			settle();
			report();
			// A finishing game ends the session after its final report.
			if (game.get().isFinishing()) {
				game.pause().stop().destroy();
				System.out.println("closed: the game");
				return;
			}
		}
	}

	/** Calls the activity's method named first on the line; its last parameter takes the rest of the line. */
	private static void call(TalviLinActivity activity, String line) throws Exception {
		Method method = null;
		// Walks up from TalviLinActivity, so private and inherited methods are found, and stops at
		// the first class that declares the name; among overloads, the one that wins depends on
		// the order of getDeclaredMethods.
		for (Class<?> c = TalviLinActivity.class; c != null && method == null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (method == null && m.getName().equals(line.split(" ")[0])) {
					method = m;
				}
			}
		}
		Class<?>[] types = method == null ? new Class<?>[0] : method.getParameterTypes();
		// The limit makes the last word take the rest of the line: for one parameter,
		// "pushLocalNotification 60_Come back" splits into 2 words, and the argument keeps its
		// space.
		String[] words = line.split(" +", types.length + 1);
		// With the limit, there can only be too few words, never too many.
		if (method == null || words.length != types.length + 1) {
			System.out.println("no method " + line.split(" ")[0] + " with " + (words.length - 1) + " arguments");
			return;
		}
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			String word = words[i + 1];
			// The word null gives null, int parameters are parsed (a non-number throws out of
			// session), and every other parameter gets the String, which makes invoke throw for
			// any type that is not a String.
			values[i] = word.equals("null") ? null : types[i] == int.class ? (Object) Integer.parseInt(word) : word;
		}
		// Needed for private and protected methods found by the walk.
		method.setAccessible(true);
		Object result = method.invoke(activity, values);
		if (method.getReturnType() != void.class) {
			System.out.println("returned: " + result);
		}
	}

	private static void report() throws ClassNotFoundException {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// Prints only Unity, TalviLin and DownloaderService entries, but logsSeen moves past the
		// others too.
		for (; logsSeen < logs.size(); logsSeen++) {
			ShadowLog.LogItem item = logs.get(logsSeen);
			if (item.tag.equals("Unity")) {
				System.out.println("Unity <- " + item.msg);
			} else if (item.tag.equals("TalviLin") || item.tag.equals("DownloaderService")) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
		// Only the latest toast is printed, so several toasts in one step show as one.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Drains every activity started since the last report, as the application's shadow
		// recorded them.
		for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			// Intents with no component, such as one for a browser, are shown by their action and
			// data.
			String target = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
			System.out.println("started: " + target);
			if (i.getExtras() != null) {
				for (String key : i.getExtras().keySet()) {
					System.out.println("  " + key + " = " + i.getExtras().get(key));
				}
			}
			if (i.getComponent() != null) { // the phone opens this app's own screens
				// Built with the intent itself, so the screen reads its extras as on a phone.
				opened.add(Robolectric.buildActivity(activityClass(i.getComponent().getClassName()), i).setup());
			}
		}
		// Walks down from the top so that remove(top) does not shift the entries still to be
		// checked.
		for (int top = opened.size() - 1; top >= 0; top--) {
			if (opened.get(top).get().isFinishing()) {
				System.out.println("closed: " + opened.remove(top).pause().stop().destroy().get().getClass().getName());
			}
		}
	}
}
