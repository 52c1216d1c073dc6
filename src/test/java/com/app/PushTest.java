package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.app.api.RequestApiData;
import com.app.model.ImgMsg;
import com.app.model.Invite;
import com.app.model.PushMsg;
import com.app.model.request.AddContactsRequest;
import com.app.model.request.CreateHomeRequest;
import com.app.model.response.AddContactsResponse;
import com.app.model.response.CreateHomeResponse;
import com.app.model.response.VerifyLoginResponse;
import com.app.receiver.JPushReceiver;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MessageActivity;
import com.app.ui.activity.TeamDetailActivity;
import com.app.ui.activity.VerifyInviteActivity;
import com.app.ui.activity.WelcomeActivity;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Push: the device's registration for the user's pushes, and the pushes the server sends, delivered as the JPush
 * service broadcasts them to the app's receiver.
 */
public class PushTest extends AppTestCase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Sends the broadcast of the push service, with the extra given. */
	private void broadcast(String action, String extra, String value) {
		// The package category lets the app's receiver match the broadcast.
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		intent.putExtra(extra, value);
		app.sendBroadcast(intent);
		// Idles the main looper once, so the receiver has run before this returns.
		waitFor(() -> true);
	}

	/** Custom messages as the push service hands them to the app. */
	private void deliver(List<String> messages) {
		for (String message : messages) {
			broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, message);
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The notification of the push type given (the receiver posts one per type). */
	private Notification notification(int type) {
		// Notifications are posted with the push type as their id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(type);
	}

	/** Puts the app's home screen on top of the task list, as when the user is in the app. */
	private void homeOnTop() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), HomeActivity.class.getName());
		// Without this task, the app counts as being in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Taps the notification while the app is in the background: the app starts and goes on to its home screen. */
	private static HomeActivity open(Notification notification) throws Exception {
		// The tap goes through WelcomeActivity, which finishes and starts HomeActivity.
		notification.contentIntent.send();
		WelcomeActivity welcome = openNext(WelcomeActivity.class);
		waitFor(() -> welcome.isFinishing());
		return openNext(HomeActivity.class);
	}

	/** Taps the notification while the home screen runs: it comes forward with the notification's intent. */
	private void tap(ActivityController<HomeActivity> home, int type) throws Exception {
		notification(type).contentIntent.send();
		Intent tapped = nextStarted();
		assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
		// newIntent hands the tap to the running screen instead of a new one.
		home.newIntent(tapped);
	}

	private static String pushMsg(int type, Object about, int unreadNum) {
		PushMsg push = new PushMsg();
		push.setType(type);
		push.setUnreadNum(unreadNum);
		// Only the field matching the type of about is set; the other stays null.
		push.setImgMsg(about instanceof ImgMsg ? (ImgMsg) about : null);
		push.setInvite(about instanceof Invite ? (Invite) about : null);
		return new Gson().toJson(push);
	}

	@Test
	public void registersEachUserOfTheDeviceForPush() {
		// Two users log in one after another on the same device, and each is registered with the
		// device's id.
		for (String phone : Arrays.asList("13800000001", "13800000002")) {
			long id = login(phone).getUser().getId();
			Robolectric.buildActivity(HomeActivity.class).setup();
			// Registration happens asynchronously after the home screen opens.
			waitFor(() -> server.getPushToken(id) != null);
			assertEquals(JPushInterface.getRegistrationID(app), server.getPushToken(id));
		}
	}

	@Test
	public void pushedMessagesShowAndOpenTheScreenTheyAreAbout() throws Exception {
		// b logs in first so that a is the current user who creates the home and invites b.
		VerifyLoginResponse b = login("13800000002");
		VerifyLoginResponse a = login("13800000001");
		CreateHomeResponse home = (CreateHomeResponse) request(cb -> RequestApiData.getInstance()
				.createHome(new CreateHomeRequest("我家"), CreateHomeResponse.class, cb));
		request(cb -> RequestApiData.getInstance().addContacts(
				new AddContactsRequest("13800000002", home.getHome().getId()), AddContactsResponse.class, cb));

		// Switching to b, who receives and accepts the invite.
		login("13800000002");
		// Takes the pushes queued for b.
		List<String> toB = server.takePushMessages(b.getUser().getId());
		PushMsg invite = new Gson().fromJson(toB.get(0), PushMsg.class);
		deliver(toB);
		Notification shown = notification(JPushReceiver.NOTIFICATION_TYPE_INVITE);
		assertEquals(invite.getTitle(), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(invite.getText(), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The app's unread count follows the unreadNum in the push.
		assertEquals(invite.getUnreadNum(), BaseApplication.getInstance().getUnreadNum());
		open(shown);
		VerifyInviteActivity verify = openNext(VerifyInviteActivity.class);
		assertEquals(invite.getText(), ((TextView) verify.findViewById(R.id.invite_content)).getText().toString());
		verify.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> verify.isFinishing());

		// Back to a, who gets the push sent when b accepted.
		login("13800000001");
		List<String> toA = server.takePushMessages(a.getUser().getId());
		PushMsg joined = new Gson().fromJson(toA.get(0), PushMsg.class);
		assertEquals(JPushReceiver.NOTIFICATION_TYPE_SYSMSG, joined.getType());
		deliver(toA);
		HomeActivity homeScreen = open(notification(JPushReceiver.NOTIFICATION_TYPE_SYSMSG));
		assertEquals(String.valueOf(joined.getUnreadNum()), ((TextView) homeScreen.findViewById(R.id.btn_msg_num)).getText().toString());
		MessageActivity messages = openNext(MessageActivity.class);
		assertTrue(((RadioButton) messages.findViewById(R.id.tab_sys_msg)).isChecked());
	}

	@Test
	public void opensOnTheRunningHomeScreen() throws Exception {
		login("13800000001");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		homeOnTop();
		ImgMsg photo = new ImgMsg();
		photo.setId("7");
		Invite invite = new Invite();
		invite.setId("8");
		invite.setText("邀请你加入家庭");
		// Two pushes with unreadNum 1 and then 2.
		deliver(Arrays.asList(pushMsg(JPushReceiver.NOTIFICATION_TYPE_IMGMSG, photo, 1),
				pushMsg(JPushReceiver.NOTIFICATION_TYPE_INVITE, invite, 2)));

		tap(home, JPushReceiver.NOTIFICATION_TYPE_IMGMSG);
		// The badge shows the last push's count (2), not the tapped one's (1).
		assertEquals("2", ((TextView) home.get().findViewById(R.id.btn_msg_num)).getText().toString());
		openNext(TeamDetailActivity.class);
		assertEquals("7", BaseApplication.getInstance().getCurrImgMsg().getId());
		tap(home, JPushReceiver.NOTIFICATION_TYPE_INVITE);
		VerifyInviteActivity verify = openNext(VerifyInviteActivity.class);
		assertEquals("邀请你加入家庭", ((TextView) verify.findViewById(R.id.invite_content)).getText().toString());
	}

	@Test
	public void notificationsOfThePushServiceOpenTheirScreen() throws Exception {
		login("13800000001");
		// The app is not on top, so opening this starts WelcomeActivity with the ImgMsg as an
		// extra.
		String opened = "{\"type\":3,\"img\":{\"id\":\"7\",\"text\":\"春游\"}}";
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, opened);
		Intent start = nextStarted();
		assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("7", ((ImgMsg) start.getSerializableExtra("imgMsg")).getId());

		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		homeOnTop();
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"type\":2,\"sys\":{\"title\":\"加入家庭\"}}");
		// With the home screen on top, the tap is delivered to the running screen.
		home.newIntent(nextStarted());
		assertTrue(openNext(MessageActivity.class).getIntent().hasExtra("sysMsg"));
	}

	@Test
	public void aNotificationOpenedInTheBackgroundStartsTheAppOnAClearedTask() {
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"type\":3,\"img\":{\"id\":\"7\"}}");
		int flags = nextStarted().getFlags();
		// The flags must be exactly these three, so the app starts on a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, flags);
	}

	@Test
	public void emptyOrUnknownPayloadsAreLeftAside() {
		login("13800000001");
		// An empty payload, text that is not JSON, and a type with no handler.
		deliver(Arrays.asList("", "not json", "{\"type\":9,\"title\":\"?\",\"text\":\"?\"}"));
		// An opened notification with a null extra is ignored as well.
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, null);
		assertTrue(notifications().isEmpty());
		assertNull(nextStarted());
		assertEquals(0, BaseApplication.getInstance().getUnreadNum());
	}
}
