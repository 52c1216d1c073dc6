package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.api.RequestApiData;
import com.app.constants.ConfigConstants;
import com.app.model.request.GetVerifyCodeRequest;
import com.app.model.request.VerifyLoginRequest;
import com.app.model.response.GetVerifyCodeResponse;
import com.app.model.response.VerifyLoginResponse;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.XiangceServer;

/**
 * The app under Robolectric against the server stand-in, started on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected XiangceServer server;

	@Before
	public void startServer() {
		// Hosts are read back from the started server, so no port is fixed here.
		server = new XiangceServer(0);
		server.start();
		// These are static and must be set before any request is built.
		ConfigConstants.URL_HOST = server.getApiHost();
		ConfigConstants.URL_UPLOAD_HOST = server.getUploadHost();
	}

	/**
	 * Each test is a new app process: a new default EventBus (the screens of earlier tests are never destroyed and
	 * stay subscribed), and no click of an earlier test guarding the next one (Tools.isFastDoubleClick).
	 */
	@Before
	public void newProcess() throws ReflectiveOperationException {
		Field instance = EventBus.class.getDeclaredField("defaultInstance");
		instance.setAccessible(true);
		// With the static nulled, EventBus.getDefault builds a fresh bus.
		instance.set(null, null);
		Field lastClick = Tools.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
	}

	@After
	public void stopServer() {
		// Pending requests are cancelled before the server stops, so none answers into a later
		// test.
		RequestApiData.getInstance().cancelAllTask();
		server.stop();
	}

	/**
	 * Each test is a new install: BasePreferences keeps the application it first read (a static), so it is made
	 * to read the next test's application.
	 */
	@After
	public void forgetPreferences() throws ReflectiveOperationException {
		Field context = BasePreferences.class.getDeclaredField("mContext");
		context.setAccessible(true);
		context.set(null, null);
	}

	/** Runs the main looper until the condition holds: Volley and the stand-ins answer from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		// 1000 rounds of at least 10ms each, so about 10 s pass before the test fails.
		for (int i = 0; i < 1000; i++) {
			// Callbacks posted to the main looper run only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The screen the app started last, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen the app started last, which must be of the class given. */
	public static <T extends Activity> T openNext(Class<T> expected) {
		Intent intent = nextStarted();
		assertNotNull("no screen started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Logs in by phone through the app's own RequestApiData, as LoginActivity does; answers the code's response. */
	public static VerifyLoginResponse login(String phone) {
		// The verify code comes back in the response, so login needs nothing else.
		GetVerifyCodeResponse code = (GetVerifyCodeResponse) request(callBack -> RequestApiData.getInstance()
				.getVerifyCode(new GetVerifyCodeRequest(phone), GetVerifyCodeResponse.class, callBack));
		return (VerifyLoginResponse) request(callBack -> RequestApiData.getInstance()
				.verifyLogin(new VerifyLoginRequest(phone, code.getCode(), ""), VerifyLoginResponse.class, callBack));
	}

	/**
	 * Runs one call of the app's RequestApiData with a callback; answers the response object, or on failure its message.
	 * RequestApiData hands an answer whose caller gave no callback to the last callback it was given: only the
	 * answer to this call counts.
	 */
	public static Object request(Consumer<ResponeCallBack> call) {
		// Slot 0 holds the answer; slot 1 holds the apiName of the first start seen, which belongs
		// to this call.
		final Object[] answer = new Object[2];
		call.accept(new ResponeCallBack() {
			public void onResponeStart(String apiName) { if (answer[1] == null) answer[1] = apiName; }
			public void onLoading(String apiName, long count, long current) {}
			public void onSuccess(String apiName, Object object) { if (apiName.equals(answer[1])) answer[0] = object; }
			// A failure with a null message leaves slot 0 empty, and waitFor then times out.
			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) { if (apiName.equals(answer[1])) answer[0] = strMsg; }
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** The text of the last toast still shown: com.app.widget.Toast adds a TextView (yy_toast_id) to the window manager. */
	public static String lastToast() {
		Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
		// Searched newest first, so the last toast added wins.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).getId() == R.id.yy_toast_id) {
				return ((TextView) views.get(i)).getText().toString();
			}
		}
		return null;
	}

	/** A small PNG in the app's cache directory, as a photo the user picked or shot. */
	public static File photoFile(String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// An 8x8 black PNG, written on the JVM with ImageIO.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
