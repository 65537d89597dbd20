/*
 * Checks how TalviLinActivity handles the main expansion (.obb) file under Robolectric. When the
 * file is missing, start launches UnityDownloaderService, and the recording subclass sees one
 * refused-licence state. Progress then shows through getSDKConfig key 1, and destroying the
 * activity unbinds its client. When the file already exists at the version-1 obb path for this
 * package, no service is started and key 0 answers that path.
 */
package com.talvilin.google.masterasnov;

import static com.unity3d.player.UnityConsole.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.talvilin.google.obb.downloader.UnityDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
	/** The game's activity, keeping the download states that reach it. */
	public static class StateRecordingActivity extends TalviLinActivity {
		/**
		 * Each state the activity is told, in arrival order; the test expects exactly one.
		 */
		final List<Integer> states = new ArrayList<Integer>();

		@Override
		public void onDownloadStateChanged(int newState) {
			states.add(newState);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void missingExpansionFileStartsTheDownloadWhoseLicenceIsRefused() {
		ActivityController<StateRecordingActivity> controller = start(StateRecordingActivity.class);
		StateRecordingActivity activity = controller.get();
		// start() has already run the activity to resume, so the service it asked for is the next
		// one the shadow application recorded.
		assertEquals(UnityDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Arrays.asList(IDownloaderClient.STATE_FAILED_UNLICENSED), activity.states);
		// Key 0 is empty while no expansion file exists.
		assertEquals("", activity.getSDKConfig("0"));
		// Progress 250 of a total of 1000; time left (60) and speed (4f) do not show in key 1,
		// which answers progress_total, here "250_1000".
		activity.onDownloadProgress(new DownloadProgressInfo(1000, 250, 60, 4f));
		assertEquals("250_1000", activity.getSDKConfig("1"));
		controller.destroy();
		// The connection the downloader client bound at start must be among the unbound ones once
		// the activity is destroyed.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void presentExpansionFileIsAnsweredAndNothingIsDownloaded() throws Exception {
		// The file has to exist before start, because the check runs while the activity is being
		// set up.
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.talvilin.google.masterasnov/main.1.com.talvilin.google.masterasnov.obb");
		obb.getParentFile().mkdirs();
		obb.createNewFile();
		TalviLinActivity activity = start(TalviLinActivity.class).get();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(obb.getPath(), activity.getSDKConfig("0"));
	}
}
