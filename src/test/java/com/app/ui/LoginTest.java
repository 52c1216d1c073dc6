/*
 * Tests the login screens end to end: phone login, where the verification code is read back from
 * the toast that shows it, input checks that stop before any request, and a countdown on the
 * get-code button that runs per screen. WeChat and QQ login take the account set through
 * UMServiceFactory.setAccount; a new account must bind a phone on LoginVerifyPhoneActivity, and an
 * account that already has one goes straight to HomeActivity. An expired session cookie makes the
 * open screen finish, clear the current user and the stored cookie, and start LoginActivity.
 */
package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.app.AppTestCase;
import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.model.User;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.LoginVerifyPhoneActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Logging in on LoginActivity by phone or by WeChat/QQ, binding a phone to a new WeChat/QQ account, and a session
 * the server no longer knows (201) handing the open screen over to LoginActivity.
 */
public class LoginTest extends AppTestCase {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** clicks "get code" and answers the code the toast shows */
	private static String getCode(Activity screen, String phone) {
		type(screen, R.id.login_input_phone, phone);
		screen.findViewById(R.id.login_get_verify_code).performClick();
		waitFor(() -> lastToast() != null && lastToast().startsWith("验证码："));
		// Drops the prefix from the toast, for example the prefix followed by 123456 gives 123456.
		return lastToast().substring("验证码：".length());
	}

	private static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void logsInByPhone() {
		LoginActivity login = openLogin();
		String code = getCode(login, "13800000001");
		Button getVerifyCode = (Button) login.findViewById(R.id.login_get_verify_code);
		// The button stays disabled while its countdown runs.
		assertFalse(getVerifyCode.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second after the request the label shows 59 s, so the countdown starts at 60 and
		// ticks once a second.
		assertEquals("重新获取(59s)", getVerifyCode.getText().toString());

		type(login, R.id.login_input_verify_code, code);
		login.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> login.isFinishing());
		// A successful login finishes the login screen and starts the home screen for the phone's
		// user.
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("13800000001", BaseApplication.getInstance().getCurrentUser().getPhone());
	}

	@Test
	public void emptyPhoneOrCodeAsksNothingAndAWrongCodeStays() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_get_verify_code).performClick();
		assertEquals("请输入正确的手机号", lastToast());
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入手机号", lastToast());
		type(login, R.id.login_input_phone, "13900000002");
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入验证码", lastToast());
		// No loading dialog was ever created, which shows none of the rejected inputs made a
		// request.
		assertNull("a request was made", login.getLoadingDialog());

		type(login, R.id.login_input_verify_code, "123456");
		login.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));
		// A wrong code leaves the screen open, starts nothing and logs nobody in.
		assertFalse(login.isFinishing());
		assertNull(nextStarted());
		assertNull(BaseApplication.getInstance().getCurrentUser());
	}

	@Test
	public void eachLoginScreenGetsTheCodeItAskedFor() {
		LoginActivity first = openLogin();
		type(first, R.id.login_input_phone, "13800000006");
		// The first screen does not wait for its code before the second screen asks for another,
		// so two answers are pending at once.
		first.findViewById(R.id.login_get_verify_code).performClick();
		LoginActivity second = openLogin();
		getCode(second, "13800000007");
		// Both buttons disabled means each screen got the answer to its own request.
		waitFor(() -> !first.findViewById(R.id.login_get_verify_code).isEnabled()
				&& !second.findViewById(R.id.login_get_verify_code).isEnabled());

		ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class).setup();
		type(closed.get(), R.id.login_input_phone, "13800000008");
		closed.get().findViewById(R.id.login_get_verify_code).performClick();
		// The screen is destroyed while its request is still pending.
		closed.pause().stop().destroy();
		LoginActivity again = openLogin();
		// A new screen asking for the same number still gets its code after the old screen is
		// gone.
		getCode(again, "13800000008");
		waitFor(() -> !again.findViewById(R.id.login_get_verify_code).isEnabled());
	}

	@Test
	public void newWeChatAccountBindsAPhone() {
		UMServiceFactory.setAccount(SHARE_MEDIA.WEIXIN, "wx-openid-1", "小明", "http://example.com/xiaoming.jpg");
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_login_wx).performClick();
		// A current user is set before the phone is bound, and the check after binding requires
		// the id to stay the same.
		waitFor(() -> BaseApplication.getInstance().getCurrentUser() != null);
		long id = BaseApplication.getInstance().getCurrentUser().getId();
		LoginVerifyPhoneActivity verify = openNext(LoginVerifyPhoneActivity.class);

		type(verify, R.id.login_input_verify_code, getCode(verify, "13700000003"));
		verify.findViewById(R.id.btn_verify).performClick();
		waitFor(() -> verify.isFinishing());
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The verify screen's result is handed to the login screen by hand, since they were not
		// linked; the login screen then finishes.
		shadowOf(login).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
		assertTrue(login.isFinishing());
		User user = BaseApplication.getInstance().getCurrentUser();
		assertEquals(id, user.getId());
		assertEquals("13700000003", user.getPhone());
		assertEquals("小明", user.getName());
		assertEquals("http://example.com/xiaoming.jpg", user.getImage().getImageUrl());
	}

	@Test
	public void qqAccountWithAPhoneGoesStraightHome() {
		// With no openid, name or picture, the QQ button reports that QQ is not installed and logs
		// nobody in.
		UMServiceFactory.setAccount(SHARE_MEDIA.QQ, null, null, null);
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_login_qq).performClick();
		assertEquals("您没有安装QQ", lastToast());

		UMServiceFactory.setAccount(SHARE_MEDIA.QQ, "qq-openid-2", "小红", "http://example.com/xiaohong.jpg");
		login.findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> BaseApplication.getInstance().getCurrentUser() != null);
		LoginVerifyPhoneActivity verify = openNext(LoginVerifyPhoneActivity.class);
		type(verify, R.id.login_input_verify_code, getCode(verify, "13600000004"));
		verify.findViewById(R.id.btn_verify).performClick();
		waitFor(() -> verify.isFinishing());
		nextStarted(); // HomeActivity

		// Clearing the current user makes the next QQ login start afresh from the stored account.
		BaseApplication.getInstance().setCurrentUser(null);
		LoginActivity again = openLogin();
		again.findViewById(R.id.btn_login_qq).performClick();
		waitFor(() -> again.isFinishing());
		// The account now has a phone, so the login skips the verify screen and goes straight
		// home.
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("小红", BaseApplication.getInstance().getCurrentUser().getName());
		assertEquals("13600000004", BaseApplication.getInstance().getCurrentUser().getPhone());
	}

	@Test
	public void aLostSessionHandsTheOpenScreenOverToLogin() {
		login("13500000005");
		// Replaces the session cookie with one the server does not know.
		BasePreferences.getInstance().setJsessionCookie("JSESSIONID=expired");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> home.isFinishing());
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// CLEAR_TOP removes the screens above login, so none are left behind it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(BaseApplication.getInstance().getCurrentUser());
		// The stored cookie is emptied along with the current user.
		assertEquals("", BasePreferences.getInstance().getJsessionCookie());
	}
}
