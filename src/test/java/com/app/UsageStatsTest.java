package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.app.ui.activity.FeedbackActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.WelcomeActivity;
import com.yy.analytics.UmsAgent;
import com.yy.analytics.common.CommonUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Usage statistics (com.yy.analytics, started by BaseApplication) and the crash record that reports through them.
 */
public class UsageStatsTest extends AppTestCase {

	private final BaseApplication app = BaseApplication.getInstance();

	/** A device with its storage mounted and the permissions of the manifest granted. */
	private void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The application starts again, now that ConfigConstants.URL_HOST names the server: UmsAgent.init keeps the
	 * statistics address it is given (in its preferences), so the start under Robolectric kept the address before.
	 */
	private void startApp() {
		device();
		app.onCreate();
	}

	/** The user leaves the app: another app's screen comes on top and the app's screen stops. */
	private void leave(ActivityController<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		screen.pause().stop();
	}

	private String logs() {
		return String.join("\n", server.getAnalyticsLogs());
	}

	@Test
	public void visitsAndEventsArePostedToTheStatisticsAddress() {
		startApp();
		Robolectric.buildActivity(LoginActivity.class).setup().pause();
		ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
		UmsAgent.onEvent(app, "share", "weixin");
		leave(feedback);
		waitFor(() -> logs().contains("\"target\":\"leave\""));
		String logs = logs();
		assertTrue(logs.contains("\"target\":\"activation\""));
		assertTrue(logs.contains("\"page\":\"activity_LoginActivity\""));
		assertTrue(logs.contains("\"page\":\"activity_FeedbackActivity\""));
		assertTrue(logs.contains("\"target\":\"share\",\"infos\":[\"weixin\"]"));
		assertTrue(logs.contains("\"app\":\"near\""));
		assertTrue(logs.contains("\"version\":\"1.0\""));
		assertTrue(logs.contains("\"fid\":\"1000\""));
	}

	@Test
	public void logsTheServerDidNotTakeAreKeptAndSentLater() {
		device();
		// posted to the address kept when Robolectric started the app, where no server answers
		leave(Robolectric.buildActivity(LoginActivity.class).setup());
		// saved after that post on UmsAgent's thread: once it is in the file, the post has failed
		UmsAgent.reportError(app, new IllegalStateException("later"));
		Path kept = Paths.get(CommonUtil.getFilePath(app));
		waitFor(() -> Files.exists(kept) && new String(readAll(kept), StandardCharsets.UTF_8).contains("later"));
		app.onCreate();
		waitFor(() -> logs().contains("\"page\":\"activity_LoginActivity\""));
	}

	private static byte[] readAll(Path path) {
		try {
			return Files.readAllBytes(path);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void aCrashIsRecordedReportedAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			startApp();
			for (String message : new String[] { "first crash", "second crash, size=0" }) {
				Thread thread = new Thread(() -> {
					throw new IllegalStateException(message);
				});
				thread.start();
				thread.join();
			}
			assertEquals(2, handedOn.size());
			assertTrue(BasePreferences.getInstance().isAppCrash());
			// "=" must not come as Gson's HTML escape, which the garbled-text check would drop
			waitFor(() -> logs().contains("second crash, size=0"));
			assertTrue(logs().contains("\"target\":\"crash\",\"infos\":[\"java.lang.IllegalStateException: first crash"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void afterACrashHomeExitsAndTheNextStartClearsIt() {
		login("13800000001");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		BasePreferences.getInstance().setAppCrash(true);
		home.newIntent(new Intent());
		assertTrue(home.get().isFinishing());
		assertNull(app.getCurrentUser());
		assertFalse(BasePreferences.getInstance().isAppCrash());

		BasePreferences.getInstance().setAppCrash(true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertFalse(BasePreferences.getInstance().isAppCrash());
	}
}
