package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.api.RequestApiData;
import com.app.constants.ConfigConstants;
import com.app.model.request.GetVerifyCodeRequest;
import com.app.model.request.VerifyLoginRequest;
import com.app.model.response.GetVerifyCodeResponse;
import com.app.model.response.VerifyLoginResponse;
import com.app.util.net.ResponeCallBack;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.XiangceServer;

/**
 * The app under Robolectric against the server stand-in, started on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected XiangceServer server;

	@Before
	public void startServer() {
		server = new XiangceServer(0);
		server.start();
		ConfigConstants.URL_HOST = server.getApiHost();
		ConfigConstants.URL_UPLOAD_HOST = server.getUploadHost();
	}

	/** a new default EventBus for each test: the screens of earlier tests are never destroyed and stay subscribed */
	@Before
	public void freshEventBus() throws ReflectiveOperationException {
		Field instance = EventBus.class.getDeclaredField("defaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		RequestApiData.getInstance().cancelAllTask();
		server.stop();
	}

	/** Runs the main looper until the condition holds: Volley and the stand-ins answer from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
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
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Logs in by phone through the app's own RequestApiData, as LoginActivity does; answers the code's response. */
	public static VerifyLoginResponse login(String phone) {
		final Object[] answer = new Object[1];
		ResponeCallBack callBack = new ResponeCallBack() {
			public void onResponeStart(String apiName) {}
			public void onLoading(String apiName, long count, long current) {}
			public void onSuccess(String apiName, Object object) { answer[0] = object; }
			public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) { answer[0] = strMsg; }
		};
		RequestApiData.getInstance().getVerifyCode(new GetVerifyCodeRequest(phone), GetVerifyCodeResponse.class, callBack);
		waitFor(() -> answer[0] != null);
		String code = ((GetVerifyCodeResponse) answer[0]).getCode();
		answer[0] = null;
		RequestApiData.getInstance().verifyLogin(new VerifyLoginRequest(phone, code, ""), VerifyLoginResponse.class, callBack);
		waitFor(() -> answer[0] != null);
		return (VerifyLoginResponse) answer[0];
	}
}
