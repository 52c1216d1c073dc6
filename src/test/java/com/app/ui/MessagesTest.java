package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.constants.ConfigConstants;
import com.app.model.ImgMsg;
import com.app.model.PushMsg;
import com.app.model.request.AddContactsRequest;
import com.app.model.request.AgreeInviteRequest;
import com.app.model.request.CreateHomeRequest;
import com.app.model.request.GetHomeImgListRequest;
import com.app.model.request.SendCommentRequest;
import com.app.model.request.SetImageRequest;
import com.app.model.request.UploadImgRequest;
import com.app.model.response.AddContactsResponse;
import com.app.model.response.AgreeInviteResponse;
import com.app.model.response.CreateHomeResponse;
import com.app.model.response.GetHomeImgListResponse;
import com.app.model.response.SendCommentResponse;
import com.app.model.response.SetImageResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.LoginActivity;
import com.app.ui.activity.MessageActivity;
import com.app.ui.activity.SysMsgDetailActivity;
import com.app.ui.activity.TeamDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Messages: others' comments on my photos and my system messages (MessageActivity's two tabs).
 */
public class MessagesTest extends AppTestCase {

	private static final String AUTHOR = "13800000001";
	private static final String FRIEND = "13800000002";

	/**
	 * The author puts a photo in one of two homes and invites the friend (who has an avatar) into both; the friend
	 * joins both, which gives the author two system messages, and comments on the photo; the author logs in last.
	 */
	private ImgMsg photoCommented(int comments) throws Exception {
		// The friend logs in first to get an id and to set the avatar that the system message
		// shows.
		final long friendId = login(FRIEND).getUser().getId();
		SetImageRequest avatar = new SetImageRequest(photoFile("friend.png").getPath());
		request(cb -> RequestApiData.getInstance().setImage(avatar, SetImageResponse.class, cb));
		login(AUTHOR);
		ArrayList<String> homes = new ArrayList<String>();
		for (String name : new String[] { "家", "老家" }) {
			homes.add(((CreateHomeResponse) request(cb -> RequestApiData.getInstance().createHome(
					new CreateHomeRequest(name), CreateHomeResponse.class, cb))).getHome().getId());
			// Invites the friend into the home just added.
			request(cb -> RequestApiData.getInstance().addContacts(new AddContactsRequest(FRIEND, homes.get(homes.size() - 1)),
					AddContactsResponse.class, cb));
		}
		UploadImgRequest upload = new UploadImgRequest(new ArrayList<String>(Arrays.asList(photoFile("photo.png").getPath())),
				"全家福", new ArrayList<String>(homes.subList(0, 1)));
		request(cb -> RequestApiData.getInstance().uploadImg(null, upload, UploadImgResponse.class, cb));
		login(FRIEND);
		// Each push is an invite. Agreeing to both gives the author two system messages.
		for (String push : server.takePushMessages(friendId)) {
			String inviteId = new Gson().fromJson(push, PushMsg.class).getInvite().getId();
			request(cb -> RequestApiData.getInstance().agreeInvite(new AgreeInviteRequest(inviteId, String.valueOf(friendId)),
					AgreeInviteResponse.class, cb));
		}
		ImgMsg photo = ((GetHomeImgListResponse) request(cb -> RequestApiData.getInstance().getHomeImgList(
				new GetHomeImgListRequest(homes.get(0)), GetHomeImgListResponse.class, cb))).getListImgMsg().get(0);
		// Counting from 1 names the comments 评论1 to 评论N.
		for (int i = 1; i <= comments; i++) {
			SendCommentRequest comment = new SendCommentRequest(photo.getId(), String.valueOf(friendId), "评论" + i);
			request(cb -> RequestApiData.getInstance().sendComment(comment, SendCommentResponse.class, cb));
		}
		// The author logs in last, so the screens show the author's messages.
		login(AUTHOR);
		return photo;
	}

	/** The list of the tab shown, once it has loaded the number of rows given (its load-more footer left out). */
	private static ListView listWithRows(MessageActivity activity, int rows) {
		waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.list_view);
			// The tab's list loads asynchronously and may not exist yet. Its load-more footer
			// counts as an item, so it is subtracted.
			return list != null && list.getCount() - list.getFooterViewsCount() == rows;
		});
		return (ListView) activity.findViewById(R.id.list_view);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesFromTheHomeScreen() throws Exception {
		ImgMsg photo = photoCommented(2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_msg).performClick();
		MessageActivity messages = openNext(MessageActivity.class);

		// first tab: the two comments on my photo, each row opening the photo
		assertTrue(((RadioButton) messages.findViewById(R.id.tab_img_leave)).isChecked());
		ListView list = listWithRows(messages, 2);
		Set<String> texts = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// This is the friend's phone with the middle four digits masked: 13800000002 shows as
			// 138****0002.
			assertEquals("138****0002", text(row, R.id.user_name));
			texts.add(text(row, R.id.leave_content));
		}
		// A set is used because the order of the two comments is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("评论1", "评论2")), texts);
		// Either row will do, since both comments are on the same photo.
		list.performItemClick(null, 1, 1);
		assertEquals(TeamDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(photo.getId(), BaseApplication.getInstance().getCurrImgMsg().getId());

		// second tab: the two system messages, a row opening its detail with title, text, time and picture
		messages.findViewById(R.id.tab_sys_msg).performClick();
		list = listWithRows(messages, 2);
		assertEquals("加入家庭", text(list.getAdapter().getView(0, null, list), R.id.sys_msg_title));
		list.performItemClick(null, 1, 1);
		SysMsgDetailActivity detail = openNext(SysMsgDetailActivity.class);
		assertEquals("加入家庭", text(detail.getWindow().getDecorView(), R.id.sys_msg_title));
		// Row 1 is the message for the home 家.
		assertEquals("138****0002已加入家庭“家”", text(detail.getWindow().getDecorView(), R.id.sys_msg_text));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.sys_msg_time).length() > 0);
		ImageView picture = (ImageView) detail.findViewById(R.id.sys_msg_logo);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// The picture is loaded from an upload-host url.
		assertTrue(((String) picture.getTag()).startsWith(server.getUploadHost()));
	}

	/** Comments come 20 to a page; the footer loads the next page and goes when all are shown. */
	@Test
	public void commentsArePaged() throws Exception {
		photoCommented(21);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// With 21 comments, the first page holds 20 and a footer stands for the rest.
		ListView list = listWithRows(messages, 20);
		View footer = messages.findViewById(R.id.footer_hint_text);
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
		((View) footer.getParent()).performClick();
		// The second page brings the 21st comment. With all shown, the footer goes.
		listWithRows(messages, 21);
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());
	}

	/** A next page that fails (no server) is asked for again on the next try, not skipped. */
	@Test
	public void failedPageIsLoadedAgain() throws Exception {
		photoCommented(21);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		listWithRows(messages, 20);
		View hint = messages.findViewById(R.id.footer_hint_text);
		String host = ConfigConstants.URL_HOST;
		// Nothing listens on port 1, so the next-page request fails.
		ConfigConstants.URL_HOST = "http://127.0.0.1:1/";
		((View) hint.getParent()).performClick();
		// The hint shows again once the request has failed.
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		// The host is restored before the retry. The retry must ask for the same page again and
		// bring in the 21st row.
		ConfigConstants.URL_HOST = host;
		Thread.sleep(500); // the screen takes no second tap within 500 ms
		((View) hint.getParent()).performClick();
		listWithRows(messages, 21);
	}

	/** A session the server no longer knows: the messages screen sends the user back to login. */
	@Test
	public void expiredSessionGoesBackToLogin() throws Exception {
		login(AUTHOR);
		BasePreferences.getInstance().setJsessionCookie("JSESSIONID=expired");
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> messages.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(BaseApplication.getInstance().getCurrentUser());
		assertEquals("登录已失效，请重新登录", lastToast());
	}
}
