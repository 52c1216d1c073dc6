/*
 * Robolectric tests that drive the settings screen and the screens it leads to: the shown user and
 * photo count, the profile, message, feedback and store-rating buttons, nickname and avatar
 * changes, feedback checks, the logout question and the back-twice exit. Each test logs in through
 * the base class and builds activities with Robolectric. It then follows what a click started
 * through `openNext` and `nextStarted`. Results from child screens are handed back with
 * `shadowOf(...).receiveResult`. `BaseApplication`'s current user and the `BasePreferences`
 * session cookie carry the login state that the asserts read.
 */
package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.constants.ConfigConstants;
import com.app.model.request.CreateHomeRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.CreateHomeResponse;
import com.app.model.response.SetImageResponse;
import com.app.model.response.SetNicknameResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.activity.FeedbackActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.MessageActivity;
import com.app.ui.activity.ModifyMyInfoActivity;
import com.app.ui.activity.ModifyNickNameActivity;
import com.app.ui.activity.SettingActivity;
import com.app.ui.activity.WelcomeActivity;
import com.app.util.ExitUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings, profile, feedback, logout and exit.
 */
public class SettingsTest extends AppTestCase {

	/**
	 * The phone number every test logs in with; the settings screen masks it as 138****0001,
	 * keeping the first three and last four digits.
	 */
	private static final String ME = "13800000001";

	private static String text(Activity activity, int id) {
		// The view must be a `TextView` or a subclass; any other view type makes the cast throw.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The settings screen, opened from the avatar on the home screen. */
	private static SettingActivity openSettings(HomeActivity home) {
		// The avatar click is expected to start `SettingActivity`, and `openNext` is given that
		// class to open it.
		home.findViewById(R.id.user_img).performClick();
		return openNext(SettingActivity.class);
	}

	/** The dialog's view once the fragment manager has shown it. */
	private static View dialogView(FragmentActivity activity, String tag) {
		// A dialog fragment is added through a fragment transaction that commits later, so a
		// lookup right after the click could find nothing; this polls until the tag is present.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/** Picks a photo from the gallery as the new avatar, through the screen's InsertPictureDialog. */
	private static void pickAvatar(ModifyMyInfoActivity info) throws IOException {
		// Registers a gallery activity for the `ACTION_PICK` intent on the images URI, so a
		// package manager query for this intent finds an activity to pick from.
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.android.gallery";
		gallery.activityInfo.name = "com.android.gallery.Pick";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
		info.findViewById(R.id.modify_user_img).performClick();
		// The `insertPictureDialog` tag is the one the picture dialog is shown under;
		// `local_picture` is its choice for the gallery.
		dialogView(info, "insertPictureDialog").findViewById(R.id.local_picture).performClick();
		File picked = photoFile("avatar.png");
		// Answers the intent the dialog started with `RESULT_OK` and the file's Uri, as a gallery
		// would; the pick intent must be the one `nextStarted` returns here.
		shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	@Test
	public void settingsShowTheUserAndOpenTheirScreens() throws Exception {
		login(ME);
		// Creates a home named 家 and keeps its id, so the two photos below can be uploaded into
		// it.
		String homeId = ((CreateHomeResponse) request(cb -> RequestApiData.getInstance().createHome(new CreateHomeRequest("家"),
				CreateHomeResponse.class, cb))).getHome().getId();
		// Two photo paths, so the settings screen should count 2 photos; the single home id sends
		// both to the home just created.
		UploadImgRequest upload = new UploadImgRequest(new ArrayList<String>(Arrays.asList(photoFile("1.png").getPath(),
				photoFile("2.png").getPath())), "", new ArrayList<String>(Arrays.asList(homeId)));
		request(cb -> RequestApiData.getInstance().uploadImg(null, upload, UploadImgResponse.class, cb));
		// Logs in again after the upload, so the login state the screens start from is taken after
		// both photos exist.
		login(ME);
		SettingActivity settings = openSettings(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals("138****0001", text(settings, R.id.user_name));
		assertEquals("已上传2张照片", text(settings, R.id.upload_img_num));
		// `buttons[i]` pairs with `screens[i]`; a new button needs its screen at the same index.
		int[] buttons = { R.id.setting_modify_user_info, R.id.setting_msg_list, R.id.setting_feed_back };
		Class<?>[] screens = { ModifyMyInfoActivity.class, MessageActivity.class, FeedbackActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		settings.findViewById(R.id.setting_score).performClick();
		assertEquals(Uri.parse("market://details?id=" + settings.getPackageName()), nextStarted().getData());
	}

	@Test
	public void noMarketToScoreIn() {
		login(ME);
		// With `checkActivities(true)`, Robolectric throws `ActivityNotFoundException` when an
		// intent has no activity to resolve to. The market intent then fails, and the screen is
		// expected to show the toast below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_score).performClick();
		assertEquals("没有找到可评分的应用商店", lastToast());
	}

	@Test
	public void newNicknameAndAvatarShowOnHomeAndSettings() throws Exception {
		login(ME);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SettingActivity settings = openSettings(home);
		settings.findViewById(R.id.setting_modify_user_info).performClick();
		ModifyMyInfoActivity info = openNext(ModifyMyInfoActivity.class);

		info.findViewById(R.id.modify_nickname).performClick();
		ModifyNickNameActivity nick = openNext(ModifyNickNameActivity.class);
		((EditText) nick.findViewById(R.id.modify_name)).setText("小明");
		nick.findViewById(R.id.btn_submit).performClick();
		// Submitting a valid nickname finishes the nickname screen. Its result code and intent are
		// then passed back by hand, with the nickname screen's own intent standing for the request
		// the info screen sent.
		assertTrue(nick.isFinishing());
		shadowOf(info).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());

		pickAvatar(info);

		info.findViewById(R.id.btn_submit).performClick();
		// The info screen finishes only after the upload answers, so the test polls rather than
		// asserting at once.
		waitFor(() -> info.isFinishing());
		assertEquals("上传成功", lastToast());
		assertEquals("小明", text(home, R.id.user_name));
		assertEquals("小明", text(settings, R.id.user_name));
		String avatar = (String) settings.findViewById(R.id.user_img).getTag();
		// The avatar view's tag holds the uploaded image URL, which lies on the test server's
		// upload host. The home screen's avatar must carry the same URL.
		assertTrue(avatar.startsWith(server.getUploadHost()));
		assertEquals(avatar, home.findViewById(R.id.user_img).getTag());
		waitFor(() -> HomesTest.shows(settings.findViewById(R.id.user_img)));
		// Draws the whole settings window into a 480×800 bitmap once the avatar shows. This runs
		// the real draw path over the loaded image and fails only if drawing throws.
		settings.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// A fresh login returns the user with the new name, so the nickname was saved beyond the
		// screens.
		assertEquals("小明", login(ME).getUser().getName());
	}

	@Test
	public void avatarTheImageStoreRefusesIsReported() throws Exception {
		login(ME);
		ModifyMyInfoActivity info = Robolectric.buildActivity(ModifyMyInfoActivity.class).setup().get();
		pickAvatar(info);
		// Points the upload host at a `closed/` path of the test server, so the upload is refused
		// and the screen reports 上传文件失败.
		ConfigConstants.URL_UPLOAD_HOST = server.getUploadHost() + "closed/";
		info.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "上传文件失败".equals(lastToast()));
		assertFalse(info.isFinishing());
		// After the failed upload, the screen stays open and the current user still has no image.
		assertNull(BaseApplication.getInstance().getCurrentUser().getImage());
	}

	@Test
	public void avatarOrNicknameNotSetEndsLoading() {
		login(ME);
		ModifyMyInfoActivity info = Robolectric.buildActivity(ModifyMyInfoActivity.class).setup().get();
		// Calls the request callbacks directly with default-built responses. The screen takes
		// these as failures, shows the failure toast and must hide the loading dialog each time.
		info.onResponeStart("setImage");
		info.onSuccess("setImage", new SetImageResponse());
		assertEquals("设置头像失败", lastToast());
		assertFalse(info.getLoadingDialog().isShowing());
		info.onResponeStart("setNickname");
		info.onSuccess("setNickname", new SetNicknameResponse());
		assertEquals("设置昵称失败", lastToast());
		assertFalse(info.getLoadingDialog().isShowing());
	}

	@Test
	public void emptyNicknameIsRefused() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyNickNameActivity.class).putExtra("name", "老王");
		ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class, intent).setup().get();
		((EditText) nick.findViewById(R.id.modify_name)).setText(" ");
		nick.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入昵称", lastToast());
		assertFalse(nick.isFinishing());
	}

	@Test
	public void feedbackIsSentAndThanked() {
		login(ME);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_feed_back).performClick();
		FeedbackActivity feedback = openNext(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feed_back_content)).setText("照片加载慢");
		((EditText) feedback.findViewById(R.id.feed_back_contacts)).setText("qq 12345");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("发送成功！\n谢谢您的反馈！", lastToast());
	}

	@Test
	public void feedbackNeedsTextAndContact() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// With both fields empty, only the content message shows, because content is checked
		// before the contact.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入内容", lastToast());
		((EditText) feedback.findViewById(R.id.feed_back_content)).setText("照片加载慢");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入联系方式", lastToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void logoutClosesHomeAndTheNextStartLandsOnLogin() {
		login(ME);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SettingActivity settings = openSettings(home);
		settings.findViewById(R.id.btn_setting_logout).performClick();
		// Logout asks first, in a dialog tagged `notificationDialog`, where `dialog_button_1`
		// cancels and `dialog_button_2` confirms.
		View dialog = dialogView(settings, "notificationDialog");
		assertEquals("您确认退出象册吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.dialog_button_1)).getText().toString());
		assertEquals("确定", ((TextView) dialog.findViewById(R.id.dialog_button_2)).getText().toString());
		dialog.findViewById(R.id.dialog_button_2).performClick();
		openNext(LoginActivity.class);
		// Confirming starts the login screen and finishes both home and settings. It also clears
		// the current user and leaves the session cookie as an empty string.
		waitFor(() -> home.isFinishing() && settings.isFinishing());
		assertNull(BaseApplication.getInstance().getCurrentUser());
		assertEquals("", BasePreferences.getInstance().getJsessionCookie());

		// With no user left, the welcome screen finishes and sends the next start to the login
		// screen.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cancelKeepsTheUserLoggedIn() {
		login(ME);
		String session = BasePreferences.getInstance().getJsessionCookie();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_setting_logout).performClick();
		dialogView(settings, "notificationDialog").findViewById(R.id.dialog_button_1).performClick();
		// Cancel removes the dialog without starting any screen, and the user and session cookie
		// stay as they were before.
		waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("notificationDialog") == null);
		assertNull(nextStarted());
		assertFalse(settings.isFinishing());
		assertNotNull(BaseApplication.getInstance().getCurrentUser());
		assertEquals(session, BasePreferences.getInstance().getJsessionCookie());
	}

	/** The screen recreated (turned) with the logout question open: the question, whose answer can't reach the new screen, closes. */
	@Test
	public void recreatedScreenClosesTheQuestion() {
		login(ME);
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		controller.get().findViewById(R.id.btn_setting_logout).performClick();
		// The dialog must be showing before the recreate, or the test would not cover an open
		// question.
		dialogView(controller.get(), "notificationDialog");
		// `recreate()` destroys the activity and builds a new instance, so the new one is what
		// must be checked.
		SettingActivity settings = controller.recreate().get();
		waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("notificationDialog") == null);
		assertNotNull(BaseApplication.getInstance().getCurrentUser());
	}

	@Test
	public void backTwiceExits() {
		login(ME);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The first back press only shows the hint toast and starts nothing.
		home.onBackPressed();
		assertEquals("再按一次后退键退出应用", lastToast());
		assertNull(nextStarted());
		home.onBackPressed();
		// The second press starts `HomeActivity` itself with `EXIT_FLAG` set to
		// `EXIT_APPLICATION`. Delivering that intent through `newIntent` is what makes home
		// finish.
		Intent exit = nextStarted();
		assertEquals(HomeActivity.class.getName(), exit.getComponent().getClassName());
		assertEquals(ExitUtils.EXIT_APPLICATION, exit.getIntExtra(ExitUtils.EXIT_FLAG, 0));
		controller.newIntent(exit);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAgainTooLateDoesNotExit() {
		login(ME);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.onBackPressed();
		// Idling the main looper for 2500 ms runs past the time the screen allows between presses.
		// The next press therefore counts as a first press again: the toast shows, nothing starts
		// and home stays open.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		home.onBackPressed();
		assertNull(nextStarted());
		assertEquals("再按一次后退键退出应用", lastToast());
		assertFalse(home.isFinishing());
	}
}
