/*
 * Drives the app's home, home-creation, member and invitation screens under Robolectric, with each
 * step's data set up through the same request API the screens use. Users switch by logging in
 * again, so whichever phone logged in last is the one every api call, screen and push read acts
 * for. Small UI helpers find a shown text and click its nearest clickable ancestor, or feed
 * synthetic touch events to lists for pull-down, swipe and long press. Every one of them moves the
 * main looper's clock forward so that posted work, dialogs and asynchronous loads finish before
 * the next check.
 */
package com.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Home;
import com.app.model.PushMsg;
import com.app.model.Team;
import com.app.model.User;
import com.app.model.request.*;
import com.app.model.response.*;
import com.app.receiver.JPushReceiver;
import com.app.ui.activity.*;
import com.app.ui.fragment.NoHomesFragment;
import com.app.util.net.ResponeCallBack;

import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen, homes and their members, against the server stand-in. Users switch by logging in again.
 */
public class HomesTest extends AppTestCase {

	/**
	 * Phone numbers for three users; B's is also the first number the Contacts provider lists,
	 * written with spaces.
	 */
	private static final String A = "13800000001";
	private static final String B = "13800000002";
	private static final String C = "13800000003";

	/** one request through the app's RequestApiData; answers the response or the failure message */
	private static Object api(BiConsumer<RequestApiData, ResponeCallBack> call) {
		// Hands the RequestApiData singleton and the callback that request supplies to the call,
		// and passes request's answer through untyped.
		return request(callBack -> call.accept(RequestApiData.getInstance(), callBack));
	}

	private static Home createHome(String name) {
		// The cast means a failure message instead of a CreateHomeResponse ends the test here with
		// a ClassCastException.
		return ((CreateHomeResponse) api((r, c) -> r.createHome(new CreateHomeRequest(name), CreateHomeResponse.class, c))).getHome();
	}

	private static void idleFor(long ms) {
		// Advances Robolectric's main looper clock by ms and runs every task that falls due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the inviter invites the phone into the home, the invitee logs in and accepts the pushed invitation */
	private void join(String inviter, String homeId, String invitee) {
		// The invitation is sent as the inviter, so the inviter must be the current user before
		// addContacts.
		login(inviter);
		api((r, c) -> r.addContacts(new AddContactsRequest(invitee, homeId), AddContactsResponse.class, c));
		// Logging in as the invitee both switches the acting user and yields the id the pushes are
		// filed under.
		long id = login(invitee).getUser().getId();
		// Takes the invitee's first push as this invitation, so the invitee must have no other
		// pending push ahead of it.
		String inviteId = new Gson().fromJson(server.takePushMessages(id).get(0), PushMsg.class).getInvite().getId();
		api((r, c) -> r.agreeInvite(new AgreeInviteRequest(inviteId, ""), AgreeInviteResponse.class, c));
	}

	/** the current user picks a photo (a 1x1 PNG) as avatar: uploaded, then set */
	private static void setAvatar() throws IOException {
		File file = File.createTempFile("avatar", ".png");
		Files.write(file.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
		// The upload is made as whoever is logged in, so callers log in first.
		api((r, c) -> r.setImage(new SetImageRequest(file.getPath()), SetImageResponse.class, c));
	}

	/** whether the image view shows a picture; lets the clock pass the image loader's batching delay first */
	static boolean shows(View image) {
		// Called again on each waitFor poll, so every poll moves the clock on by another 100 ms.
		idleFor(100);
		return ((ImageView) image).getDrawable() != null;
	}

	/** the text view of the window showing that text, or null */
	private static TextView find(View root, String text) {
		// Needs an exact text match on a shown view, so hidden copies of the same label are
		// skipped; the search is depth first and the first match in child order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// The matched text is often a label inside a clickable row or button, so the climb reaches
		// the view that actually handles the click.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// A full second lets posted work, dialog animations and started requests run before the
		// caller checks anything.
		idleFor(1000);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0 and meta state is 0; recycling after dispatch
		// returns the event to the pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void pullDown(ListView list) {
		// A 390 px downward drag from y 10 to y 400, with two move steps so the list sees the drag
		// in progress before the release.
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		touch(list, MotionEvent.ACTION_MOVE, 50, 200);
		touch(list, MotionEvent.ACTION_MOVE, 50, 400);
		touch(list, MotionEvent.ACTION_UP, 50, 400);
	}

	/** long press on the row (through the list's listener: Robolectric's window has no focus for the gesture),
	 * then the item ("删除" or "退出") and its confirmation */
	private static void leave(HomeActivity home, ListView list, int row, String item) {
		// Uses row as both position and id, which matches the child index only while the list is
		// scrolled to its top.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		click(home, item);
		// The confirmation button's text is the menu item's text followed by the given suffix.
		click(home, item + "家庭");
	}

	/** swipes the list row to the left and taps the delete item it shows */
	private static void swipeDelete(ListView list, int child) {
		ViewGroup row = (ViewGroup) list.getChildAt(child);
		// Touches the vertical middle of the row, for example top 120 and height 100 give y 170.
		float y = row.getTop() + row.getHeight() / 2f;
		// A 200 px leftward drag, from x 300 to x 100, along that middle line.
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 200, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		idleFor(500);
		// The row's first child is its content, which moves left when the menu opens, so a
		// negative translation shows the menu is open.
		assertTrue("menu open", row.getChildAt(0).getTranslationX() < 0);
		// Searches this row only, so the delete item of another row can't match; find returns null
		// while the item is still hidden.
		find(row, "删除").performClick();
	}

	private static int teams() {
		// Counts the current user's teams as the server reports them, independent of what any
		// screen shows.
		return ((GetTeamsResponse) api((r, c) -> r.getTeams(GetTeamsResponse.class, c))).getListTeam().size();
	}

	@Test
	public void homeScreen() throws IOException {
		// B uploads an avatar first, so that B's picture can load once B joins A's home.
		login(B);
		setAvatar();
		login(A);
		setAvatar();
		String h1 = createHome("一家").getId();
		createHome("二家");
		join(A, h1, B);
		// join leaves B logged in, so A logs in again before the screen opens.
		User a = login(A).getUser();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.team_list_view);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(a.getName(), ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		// B joining A's home left A one unread message, shown as the count.
		assertEquals("1", ((TextView) home.findViewById(R.id.btn_msg_num)).getText().toString());
		assertTrue(home.findViewById(R.id.btn_msg).isShown());
		// The first home's recycler holds one row of member avatars, one for A and one for B.
		ViewGroup avatars = (ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.recycler_view)).getChildAt(0);
		assertEquals(2, avatars.getChildCount());
		View[] images = { home.findViewById(R.id.user_img), avatars.getChildAt(0).findViewById(R.id.list_user_img),
				avatars.getChildAt(1).findViewById(R.id.list_user_img) };
		// Waits for A's own avatar and both member avatars to load in the image loader.
		waitFor(() -> shows(images[0]) && shows(images[1]) && shows(images[2]));
		assertEquals("二家", ((TextView) list.getChildAt(1).findViewById(R.id.home_name)).getText().toString());

		// pull down reloads
		api((r, c) -> r.modifyHomeName(new ModifyHomeNameRequest(h1, "大家"), ModifyHomeNameResponse.class, c));
		pullDown(list);
		waitFor(() -> "大家".equals(((TextView) list.getChildAt(0).findViewById(R.id.home_name)).getText().toString()));

		// Tapping a home row starts the photo list with the whole Team as an extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted();
		assertEquals(HomeImgListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(h1, ((Team) open.getSerializableExtra("team")).getHome().getId());

		// Row 1 is the second home, which A created and B never joined.
		leave(home, list, 1, "删除");
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("删除成功", lastToast());
		// The server confirms the deletion as well, leaving A only the first home.
		assertEquals(1, teams());
	}

	@Test
	public void memberLeavesTheirHomes() {
		long b = login(B).getUser().getId();
		login(A);
		String h1 = createHome("一家").getId();
		String h2 = createHome("二家").getId();
		join(A, h1, B);
		join(A, h2, B);
		api((r, c) -> r.getSysMsgList(new GetSysMsgListRequest(), GetSysMsgListResponse.class, c));
		login(B);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.team_list_view);
		waitFor(() -> list.getChildCount() == 3);
		// B has no unread messages, so the message button is hidden.
		assertFalse(home.findViewById(R.id.btn_msg).isShown());
		// meanwhile the admin removes B from the first home: leaving it is refused
		login(A);
		api((r, c) -> r.delContacts(new DelContactsRequest(h1, String.valueOf(b)), DelContactsResponse.class, c));
		login(B);
		leave(home, list, 0, "退出");
		waitFor(() -> "你不是该家庭成员".equals(lastToast()));
		// The refused leave changes nothing, so the list still holds its three children.
		assertEquals(3, list.getChildCount());
		pullDown(list);
		// The reload drops the home B was removed from.
		waitFor(() -> list.getChildCount() == 2);
		leave(home, list, 0, "退出");
		// Leaving the last home swaps the main layout to the no-homes fragment.
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof NoHomesFragment);
		assertEquals(0, teams());
		// Leaving removed only B's membership; A still owns both homes.
		login(A);
		assertEquals(2, teams());
	}

	@Test
	public void createAndRenameHomes() {
		login(A);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A has no homes yet, so the screen offers home creation.
		waitFor(() -> find(home.getWindow().getDecorView(), "创建家庭") != null);
		click(home, "创建家庭");
		CreateHomeActivity create = openNext(CreateHomeActivity.class);
		click(create, "确定");
		// An empty name is refused locally with a toast and the screen stays open.
		assertEquals("请输入家庭名称", lastToast());
		((EditText) create.findViewById(R.id.create_home_name)).setText("一家");
		click(create, "确定");
		waitFor(() -> create.isFinishing());
		assertEquals("创建成功", lastToast());
		// A successful creation goes on to the new home's members screen.
		HomeListActivity members = openNext(HomeListActivity.class);
		// Tapping the home name on the members screen opens the creation screen again, this time
		// to rename.
		click(members, "一家");
		CreateHomeActivity rename = openNext(CreateHomeActivity.class);
		((EditText) rename.findViewById(R.id.create_home_name)).setText("大家");
		click(rename, "确定");
		waitFor(() -> rename.isFinishing());
		// The two activities were built separately, so rename's result code and intent are handed
		// to the members screen by hand, as if it had started rename for a result.
		shadowOf(members).receiveResult(new Intent(members, CreateHomeActivity.class), shadowOf(rename).getResultCode(),
				shadowOf(rename).getResultIntent());
		assertNotNull(find(members.getWindow().getDecorView(), "大家"));

		members.onBackPressed();
		// Returning to the home screen shows the new name.
		waitFor(() -> find(home.getWindow().getDecorView(), "大家") != null);
		click(home, "创建家庭");
		CreateHomeActivity second = openNext(CreateHomeActivity.class);
		((EditText) second.findViewById(R.id.create_home_name)).setText("二家");
		click(second, "确定");
		waitFor(() -> second.isFinishing());
		assertEquals(2, teams());
	}

	/** an answer that neither creates nor renames the home takes the loading dialog away */
	@Test
	public void createOrRenameNotDoneEndsLoading() {
		CreateHomeActivity create = Robolectric.buildActivity(CreateHomeActivity.class).setup().get();
		// A newly constructed response carries no home, so neither the creation path nor the
		// rename path can go on.
		create.onResponeStart("createHome");
		create.onSuccess("createHome", new CreateHomeResponse());
		assertFalse(create.getLoadingDialog().isShowing());
		create.onResponeStart("modifyHomeName");
		create.onSuccess("modifyHomeName", new ModifyHomeNameResponse());
		assertFalse(create.getLoadingDialog().isShowing());
	}

	/** the members screen passes the renamed home on: to renaming it again and to adding members */
	@Test
	public void renamedHomeGoesOnward() {
		login(A);
		Team team = new Team();
		team.setHome(createHome("一家"));
		// The members screen is started directly with the team extra, without going through the
		// home screen.
		HomeListActivity members = Robolectric.buildActivity(HomeListActivity.class, new Intent().putExtra("team", team))
				.setup().get();
		click(members, "一家");
		Home renamed = new Home();
		renamed.setId(team.getHome().getId());
		renamed.setName("大家");
		// nextStarted gives the rename intent that the tap at the line above started, which the
		// result is matched to.
		shadowOf(members).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("home", renamed));
		click(members, "大家");
		// The second rename gets the updated name, not the one the screen was opened with.
		assertEquals("大家", nextStarted().getStringExtra("homeName"));
		click(members, "添加成员");
		// The add-members screen gets the updated Home as well.
		assertEquals("大家", ((Home) nextStarted().getSerializableExtra("home")).getName());
	}

	@Test
	public void membersOfAHome() {
		// B and C log in once so that both have accounts before A invites them.
		login(B);
		login(C);
		login(A);
		String h = createHome("一家").getId();
		join(A, h, B);
		join(A, h, C);
		// The second join leaves C logged in, so A logs in again.
		login(A);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> find(home.getWindow().getDecorView(), "一家") != null);
		ViewGroup avatars = (ViewGroup) ((ViewGroup) home.findViewById(R.id.recycler_view)).getChildAt(0);
		assertEquals(3, avatars.getChildCount());
		// A long press on an avatar opens the menu whose item leads to the members screen.
		avatars.getChildAt(0).performLongClick();
		click(home, "设置");
		HomeListActivity members = openNext(HomeListActivity.class);
		ListView list = members.findViewById(R.id.listView);
		assertEquals(4, list.getChildCount());
		swipeDelete(list, 1);
		// The first swipe targets the administrator's row and is refused; the second one removes a
		// member.
		waitFor(() -> "不能删除管理员".equals(lastToast()));
		swipeDelete(list, 2);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("删除成功", lastToast());
		// The home screen, still open underneath, drops to two avatars, and its recycler may be
		// missing while it reloads.
		waitFor(() -> { ViewGroup rows = home.findViewById(R.id.recycler_view); View row = rows == null ? null : rows.getChildAt(0); return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2; });

		click(members, "一家");
		// The tapped home name starts a rename intent that carries the home id.
		assertEquals(h, nextStarted().getStringExtra("homeId"));
		click(members, "添加成员");
		assertEquals(h, ((Home) openNext(SearchContactsActivity.class).getIntent().getSerializableExtra("home")).getId());
	}

	/** the phone's address book: two contacts */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers every query with the same two rows, whatever the uri, projection or selection;
		 * the first number is B's with spaces, the second belongs to no registered user.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER });
			cursor.addRow(new Object[] { 1, "乙", "138 0000 0002" });
			cursor.addRow(new Object[] { 2, "丁", "139 0000 0009" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static void search(SearchContactsActivity screen, String phone) {
		((EditText) screen.findViewById(R.id.search_contacts)).setText(phone);
		click(screen, "搜索");
	}

	@Test
	public void addMembers() {
		long b = login(B).getUser().getId();
		long c = login(C).getUser().getId();
		login(A);
		Home h = createHome("一家");
		SearchContactsActivity screen = Robolectric.buildActivity(SearchContactsActivity.class,
				new Intent().putExtra("home", h)).setup().get();
		View root = screen.getWindow().getDecorView();
		search(screen, "");
		assertEquals("请输入联系人手机号", lastToast());
		search(screen, "123");
		waitFor(() -> "请输入正确的手机号".equals(lastToast()));
		for (String phone : new String[] { B, C }) {
			search(screen, phone);
			// The shown number keeps its first three and last four digits: 13800000002 becomes
			// 138, then ****, then 0002.
			waitFor(() -> find(root, phone.substring(0, 3) + "****" + phone.substring(7)) != null);
			click(screen, "添加");
			waitFor(() -> find(root, "等待确认") != null);
			// Once added, the row shows the waiting label and no longer offers the add button.
			assertNull(find(root, "添加"));
		}
		// Each invited user got exactly one push from the searches above.
		assertEquals(1, server.takePushMessages(b).size());
		assertEquals(1, server.takePushMessages(c).size());
		// A number with no account offers an invitation to download instead of the add button.
		search(screen, "13900000009");
		waitFor(() -> find(root, "没有找到手机号为13900000009的用户") != null);
		click(screen, "邀请TA下载");
		waitFor(() -> "已成功邀请Ta".equals(lastToast()));

		// Registering under the contacts authority sends the contact list screen's queries to this
		// provider.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		click(screen, "从通讯录添加");
		ContactListActivity contacts = openNext(ContactListActivity.class);
		ListView list = contacts.findViewById(R.id.contact_list);
		// Position 0 and id 1 match the first row's _ID, which is B.
		list.performItemClick(list.getChildAt(0), 0, 1);
		waitFor(() -> "添加成功".equals(lastToast()));
		// Adding B from the address book pushes B one more invitation.
		assertEquals(1, server.takePushMessages(b).size());
		list.performItemClick(list.getChildAt(1), 1, 2);
		// The second contact's number has no account, so adding it is refused.
		waitFor(() -> "该手机号还没有注册相册".equals(lastToast()));
	}

	/** a search that finds nobody clears the earlier contact; after a failed one, adding takes the shown contact's number */
	@Test
	public void searchShowsOnlyItsOwnContact() {
		login(B);
		login(A);
		SearchContactsActivity screen = Robolectric.buildActivity(SearchContactsActivity.class,
				new Intent().putExtra("home", createHome("一家"))).setup().get();
		View root = screen.getWindow().getDecorView();
		search(screen, B);
		waitFor(() -> find(root, "138****0002") != null);
		search(screen, "13900000009");
		waitFor(() -> find(root, "没有找到手机号为13900000009的用户") != null);
		assertNull(find(root, "138****0002"));
		search(screen, B);
		waitFor(() -> find(root, "138****0002") != null);
		search(screen, "123");
		waitFor(() -> "请输入正确的手机号".equals(lastToast()));
		// The invalid search failed before any request, so add still acts on the contact shown
		// from the earlier search.
		click(screen, "添加");
		waitFor(() -> "添加成功".equals(lastToast()));
	}

	/** the push reaches the app as JPush delivers it; answers what tapping its notification starts */
	private static Intent notify(String push) {
		Application app = RuntimeEnvironment.getApplication();
		// Sends the JPush message-received action, limited to the app's own package, with the push
		// as its message extra.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, push));
		// Idling for zero time runs the receiver's queued work without moving the clock.
		idleFor(0);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(JPushReceiver.NOTIFICATION_TYPE_INVITE);
		// The pending intent's saved intent is what tapping the invite notification would start.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static void accept(VerifyInviteActivity verify, String home, String inviter) {
		String text = ((TextView) verify.findViewById(R.id.invite_content)).getText().toString();
		// The text must name the inviter and quote the home, which proves the screen read this
		// push.
		assertEquals(inviter + "邀请你加入家庭“" + home + "”", text);
		click(verify, "同意");
		waitFor(verify::isFinishing);
		assertEquals("确认成功", lastToast());
	}

	@Test
	public void acceptInvitations() {
		long b = login(B).getUser().getId();
		User a = login(A).getUser();
		for (String name : new String[] { "一家", "二家" }) {
			String h = createHome(name).getId();
			// Each home invites B by phone, so B receives two pushes, in this order.
			api((r, c) -> r.addContacts(new AddContactsRequest(B, h), AddContactsResponse.class, c));
		}
		login(B);
		List<String> pushes = server.takePushMessages(b);
		// the app in the background: the notification starts it, its home screen opens the invitation
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, notify(pushes.get(0))).setup().get();
		waitFor(welcome::isFinishing);
		// The welcome screen's next intent carries the invitation on to the home screen, which
		// opens it.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
		accept(openNext(VerifyInviteActivity.class), "一家", a.getName());
		waitFor(() -> find(home.get().getWindow().getDecorView(), "一家") != null);
		// in the foreground: the notification brings back the home screen, which opens the invitation
		BasePreferences.getInstance().setRunningForeground(true);
		Intent tap = notify(pushes.get(1));
		assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
		home.newIntent(tap);
		accept(openNext(VerifyInviteActivity.class), "二家", a.getName());
		waitFor(() -> find(home.get().getWindow().getDecorView(), "二家") != null);
		assertEquals(2, teams());

		// The first invitation was already accepted, so agreeing to it again is refused and the
		// screen stays open.
		home.newIntent(notify(pushes.get(0)));
		VerifyInviteActivity again = openNext(VerifyInviteActivity.class);
		click(again, "同意");
		waitFor(() -> "邀请不存在或已失效".equals(lastToast()));
		assertFalse(again.isFinishing());
	}
}
