package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.EditText;

import com.app.ui.activity.FeedbackActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.WelcomeActivity;
import com.app.ui.fragment.BaseFragment;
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
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
		// Running onCreate again makes UmsAgent.init take the address again, now the server's.
		app.onCreate();
	}

	/**
	 * The user leaves the app: the app's process leaves the foreground and the app's screen stops. (The running
	 * tasks, on current platforms only the app's own, are left as they are.)
	 */
	private void leave(ActivityController<?> screen) {
		// The importance is set before the stop, so the stop finds the process already out of the
		// foreground.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		screen.pause().stop();
	}

	private void importance(int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				Process.myPid(), null);
		process.importance = importance;
		// The list is replaced, so the app's process is the only one reported.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	private String logs() {
		return String.join("\n", server.getAnalyticsLogs());
	}

	@Test
	public void visitsAndEventsArePostedToTheStatisticsAddress() {
		startApp();
		// The login screen is only paused, so its page is logged without a leave.
		Robolectric.buildActivity(LoginActivity.class).setup().pause();
		ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
		UmsAgent.onEvent(app, "share", "weixin");
		leave(feedback);
		// Logs arrive from UmsAgent's thread; the leave comes from the last step, so once it has
		// arrived the earlier entries are checked.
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

	/** Coming back after leaving is a new visit ("come"), which ends with the next leave. */
	@Test
	public void aReturnAfterLeavingIsANewVisit() {
		startApp();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		leave(login);
		// Back in the foreground before the resume, so the resume counts as a return.
		importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		login.start().resume();
		leave(login);
		// DOTALL is needed because the logs are joined with newlines.
		waitFor(() -> Pattern.compile("\"target\":\"leave\".*\"target\":\"come\".*\"target\":\"leave\"", Pattern.DOTALL)
				.matcher(logs()).find());
	}

	/** Fragments count as pages: one shown on its screen directly, and a pager's page made visible before it is added. */
	@Test
	public void fragmentVisitsAreCounted() {
		startApp();
		login("13800000001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		BaseFragment page = new BaseFragment();
		// The hint is set before the add, as a pager does for its current page.
		page.setUserVisibleHint(true);
		home.getSupportFragmentManager().beginTransaction().add(page, "page").commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// Ending the session is what posts the leave the wait below looks for.
		UmsAgent.onExit(app);
		waitFor(() -> logs().contains("\"target\":\"leave\""));
		// The home screen's own fragment, counted without a hint set by the test.
		assertTrue(logs().contains("\"page\":\"fragment_TeamListFragment\""));
		assertTrue(logs().contains("\"page\":\"fragment_BaseFragment\""));
	}

	/** A visit keeps the page it was made on, though UmsAgent's thread builds its event later. */
	@Test
	public void aVisitKeepsItsPageWhenItsEventIsBuiltLate() {
		startApp();
		login("13800000001");
		ShadowLooper agent = shadowOf(ShadowLooper.getAllLoopers().stream()
				.filter(looper -> looper.getThread().getName().equals("UmsAgent")).findFirst().get());
		// The looper is held so the visit's event is built only after the exit, when the current
		// page has already changed.
		agent.pause();
		Robolectric.buildActivity(HomeActivity.class).setup();
		UmsAgent.onExit(app);
		agent.unPause();
		waitFor(() -> logs().contains("\"target\":\"leave\""));
		assertTrue(logs().contains("\"page\":\"activity_HomeActivity\""));
		assertTrue(logs().contains("\"page\":\"fragment_TeamListFragment\",\"from\":\"activity_HomeActivity\""));
	}

	/** A screen made again (the screen turned) keeps what was typed into it. */
	@Test
	public void aScreenMadeAgainKeepsItsText() {
		// No start or device is needed here: only the saved state is checked, not the statistics.
		ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
		((EditText) feedback.get().findViewById(R.id.feed_back_content)).setText("很好用");
		feedback.recreate();
		assertEquals("很好用", ((EditText) feedback.get().findViewById(R.id.feed_back_content)).getText().toString());
	}

	@Test
	public void logsTheServerDidNotTakeAreKeptAndSentLater() {
		// Only the device is set up, with no onCreate, so the statistics address stays the one
		// kept at Robolectric's start.
		device();
		// posted to the address kept when Robolectric started the app, where no server answers
		leave(Robolectric.buildActivity(LoginActivity.class).setup());
		// saved after that post on UmsAgent's thread: once it is in the file, the post has failed
		UmsAgent.reportError(app, new IllegalStateException("later"));
		Path kept = Paths.get(CommonUtil.getFilePath(app));
		// The error is written after the failed post, so its presence in the file means the leave
		// was kept too.
		waitFor(() -> Files.exists(kept) && new String(readAll(kept), StandardCharsets.UTF_8).contains("later"));
		// Restarting points UmsAgent at the server, which must then receive the kept login page.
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
		// Saved and restored in finally, so later tests keep their handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
		// Stands in for the handler the crash record hands each crash on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			startApp();
			for (String message : new String[] { "first crash", "second crash, size=0" }) {
				Thread thread = new Thread(() -> {
					throw new IllegalStateException(message);
				});
				thread.start();
				// Joining makes each crash fully handled before the next one starts.
				thread.join();
			}
			assertEquals(2, handedOn.size());
			assertTrue(BasePreferences.getInstance().isAppCrash());
			// "=" must not come as Gson's HTML escape, which the garbled-text check would drop
			waitFor(() -> logs().contains("second crash, size=0"));
			// The info starts with Throwable.toString: "java.lang.IllegalStateException: first
			// crash".
			assertTrue(logs().contains("\"target\":\"crash\",\"infos\":[\"java.lang.IllegalStateException: first crash"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void afterACrashHomeExitsAndTheNextStartClearsIt() {
		login("13800000001");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Set after the home screen is up; it notices the flag only on the new intent.
		BasePreferences.getInstance().setAppCrash(true);
		home.newIntent(new Intent());
		assertTrue(home.get().isFinishing());
		assertNull(app.getCurrentUser());
		assertFalse(BasePreferences.getInstance().isAppCrash());

		BasePreferences.getInstance().setAppCrash(true);
		// A start through the welcome screen clears the flag as well.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertFalse(BasePreferences.getInstance().isAppCrash());
	}
}
