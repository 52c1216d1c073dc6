package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher screen registers the device and goes on to login, or to the home screen when the
 * session kept from an earlier login is still valid. README's start command runs {@link #startsOnLogin}.
 */
public class StartAppTest extends AppTestCase {

	/** Starts the launcher activity as the home screen would, and follows the screens it opens, printing each. */
	private String startApp() throws Exception {
		// The launch intent comes from the package manager, so the test starts whatever activity
		// the manifest marks as launcher rather than a fixed class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("screen: " + screen.getSimpleName());
		Activity welcome = Robolectric.buildActivity(screen, launch).setup().get();
		// The launcher finishes only once it has started the next screen, so waiting for that
		// makes sure the intent read below is already there.
		waitFor(() -> welcome.isFinishing());
		Intent next = nextStarted();
		System.out.println("screen: " + next.getComponent().getShortClassName());
		return next.getComponent().getClassName();
	}

	@Test
	public void startsOnLogin() throws Exception {
		assertEquals(WelcomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), startApp());
	}

	@Test
	public void startsOnHomeWithTheKeptSession() throws Exception {
		// Two logins, so the kept session must be the second one, not the first.
		login("13800000001");
		long second = login("13900000002").getUser().getId();
		// Clearing the in-memory user makes the start depend only on what the login kept.
		BaseApplication.getInstance().setCurrentUser(null);
		assertEquals(HomeActivity.class.getName(), startApp());
		assertEquals(second, BaseApplication.getInstance().getCurrentUser().getId());
		assertEquals("13900000002", BasePreferences.getInstance().getUserPhone());
	}

	@Test
	public void goesOnToLoginWhenRegisterDeviceFailsAndMakesTheShortcutOnce() throws Exception {
		// The first start runs with the server up; the second, with it stopped, must still reach
		// login.
		startApp();
		server.stop();
		assertEquals(LoginActivity.class.getName(), startApp());
		// Counted over both starts: a second start must not send the shortcut broadcast again.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}
}
