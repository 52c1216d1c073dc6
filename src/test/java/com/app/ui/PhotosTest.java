/*
 * Robolectric tests drive the app's photo screens by building activities, clicking views and
 * running the main looper, while server-side setup such as logins, homes, uploads and invitations
 * goes through RequestApiData via call(). A screen that another one started is rebuilt from the
 * started intent by openNext or openNextForResult, and returnResult hands a finished screen's
 * result back, so one test can walk home screen, photo list, detail and preview in turn. Screens
 * are read as text: rows() and texts() flatten list rows, and find(), clickRow() and click()
 * locate views by the text they show. MediaStoreProvider answers media store queries from a static
 * list that the @Before method empties, so image selector tests see only the files they add.
 */
package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AppTestCase;
import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Home;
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
import com.app.model.response.GetTeamsResponse;
import com.app.model.response.SendCommentResponse;
import com.app.model.response.SetImageResponse;
import com.app.model.response.UploadImgResponse;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.HomeImgListActivity;
import com.app.ui.activity.ImagePreviewActivity;
import com.app.ui.activity.SearchContactsActivity;
import com.app.ui.activity.TeamDetailActivity;
import com.app.ui.activity.UploadImageActivity;
import com.app.ui.fragment.NoHomesFragment;
import com.app.util.net.ResponeCallBack;
import com.google.gson.Gson;
import com.norroza.imageloader.ImageSelectorActivity;
import com.norroza.imageloader.ImageSelectorPreviewActivity;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A home's photos, uploading photos, a photo's detail with its comments, the image preview.
 */
public class PhotosTest extends AppTestCase {

	/** A new app process: no image in the media store. */
	@Before
	public void noImages() {
		// rows and last are static and outlive a test; clearing last also keeps
		// selectorClosedWhileScanning from accepting a cursor an earlier test closed.
		MediaStoreProvider.rows.clear();
		MediaStoreProvider.last = null;
	}

	/** Job 1: a home on the home screen opens its photos; the title bar's menu deletes the home. */
	@Test
	public void homePhotos() throws Exception {
		// 老家 gets two messages and 新家 none; 新家 is what must remain on the home screen once 老家 is
		// deleted.
		login("13800000001");
		String home = createHome("老家");
		createHome("新家");
		upload(home, "春节", png("a"), png("b"));
		upload(home, "元宵", png("c"));

		// homeScreen waits for a 老家 row, so the home has to exist before this call.
		HomeActivity main = homeScreen();
		clickRow(teams(main), "老家");
		HomeImgListActivity photos = openNext(HomeImgListActivity.class);
		ListView list = (ListView) photos.findViewById(R.id.list_view);
		waitFor(() -> rows(list).size() == 2);
		// Child 0 is the list's header with the home's name and message count; rows() leaves
		// headers out.
		assertEquals(Arrays.asList("老家", "共2条"), texts(list.getChildAt(0)));
		assertEquals(1, ((ViewGroup) ((ViewGroup) photos.findViewById(R.id.horizontal_scroll_view)).getChildAt(0)).getChildCount());
		// Newest message first: 元宵 was uploaded after 春节 and is row 0.
		assertEquals(Arrays.asList("1张照片", "元宵"), rows(list).get(0).subList(0, 2));
		assertEquals(Arrays.asList("2张照片", "春节"), rows(list).get(1).subList(0, 2));
		View cover = photos.findViewById(R.id.cover_img_layout);
		waitFor(() -> { // the cover: c.png from the image store, not img_bg; ImageLoader hands answers over 100 ms later
			later(100);
			return bitmapWidth(cover.getBackground()) == 90;
		});

		clickRow(list, "元宵");
		assertEquals(TeamDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Tapping a row also stores its message in BaseApplication, read here by the started
		// detail screen's contract.
		assertEquals("元宵", BaseApplication.getInstance().getCurrImgMsg().getText());
		photos.findViewById(R.id.btn_add).performClick();
		Intent add = nextStarted();
		assertEquals(SearchContactsActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(home, ((Home) add.getSerializableExtra("home")).getId());

		photos.findViewById(R.id.btn_right).performClick();
		click(photos, "删除");
		// Runs main-looper tasks due within the next 500 ms, so the confirmation that follows the
		// menu is on screen before its button is looked up.
		later(500);
		click(photos, "删除家庭");
		waitFor(() -> photos.isFinishing());
		assertEquals(Arrays.asList("删除成功"), toasts());
		// The home screen updates itself after the delete; the remaining home must show and the
		// deleted one must be gone.
		waitFor(() -> find(teams(main), "新家") != null);
		assertNull(find(teams(main), "老家"));
	}

	/** A member leaves the home from its menu; opening it again is refused. */
	@Test
	public void memberLeavesHome() throws Exception {
		login("13800000001");
		String home = createHome("老家");
		// join leaves 13800000002 logged in, so the home screen and the menu below act for the
		// member, not the owner.
		join("13800000001", "13800000002", home);

		HomeActivity main = homeScreen();
		clickRow(teams(main), "老家");
		Intent open = nextStarted();
		// Built straight from the started intent, which is kept so the same screen can be opened
		// again after leaving.
		HomeImgListActivity photos = Robolectric.buildActivity(HomeImgListActivity.class, open).setup().get();
		photos.findViewById(R.id.btn_right).performClick();
		click(photos, "退出");
		later(500);
		click(photos, "退出家庭");
		waitFor(() -> photos.isFinishing());
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof NoHomesFragment);

		// Same intent as before, now for a user who has left the home.
		Robolectric.buildActivity(HomeImgListActivity.class, open).setup();
		waitFor(() -> toasts().contains("你不是该家庭成员"));
		// Back as the owner: the home's first team lists one user, so the member really left.
		login("13800000001");
		assertEquals(1, ((GetTeamsResponse) call((api, cb) -> api.getTeams(GetTeamsResponse.class, cb))).getListTeam().get(0)
				.getListUser().size());
	}

	/** Job 2: photos picked from the device's images on the home screen go to two homes. */
	@Test
	public void uploadPhotos() throws Exception {
		mediaStore();
		// b is a PNG file registered as image/jpeg; the selector's 3张 below counts all three rows
		// since both types are asked for.
		MediaStoreProvider.add(png("Camera/a"), "image/png");
		MediaStoreProvider.add(png("Camera/b"), "image/jpeg");
		MediaStoreProvider.add(png("Pictures/c"), "image/png");
		login("13800000001");
		createHome("老家");
		String other = createHome("新家");

		HomeActivity main = homeScreen();
		main.findViewById(R.id.btn_upload_img).performClick();
		idle();
		insertPictureDialog(main).findViewById(R.id.local_picture).performClick();
		Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
		ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, pick).setup().get();
		GridView grid = (GridView) selector.findViewById(R.id.id_gridView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(Arrays.asList("所有图片", "3张", "确定"), texts(selector.findViewById(R.id.id_bottom_ly)));
		// Positions 0 and 2 select a and c; tapping the image at 2 opens the preview on the third
		// of three images, hence 3/3.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_select).performClick();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.id_item_select).performClick();
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.id_item_image).performClick();
		ImageSelectorPreviewActivity preview = openNext(ImageSelectorPreviewActivity.class);
		assertEquals("3/3", ((TextView) preview.findViewById(R.id.title_name)).getText().toString());
		selector.findViewById(R.id.btn_ok).performClick();
		// The home screen receives the selector's result and opens the upload screen from it.
		returnResult(main, selector);

		UploadImageActivity upload = openNext(UploadImageActivity.class);
		assertEquals(3, ((GridView) upload.findViewById(R.id.release_topic_img_gridview)).getAdapter().getCount());
		clickRow((ListView) upload.findViewById(R.id.release_topic_list_view), "选择照片浏览范围");
		((TextView) upload.findViewById(R.id.release_topic_content)).setText("元宵快乐");
		upload.findViewById(R.id.btn_right).performClick();
		waitFor(() -> upload.isFinishing());
		// Two selected files, so the progress ends at 2/2.
		assertEquals("2/2", ((TextView) upload.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(Arrays.asList("上传成功"), toasts());

		// Once the upload finishes, the photo list for 老家 opens with its single new message.
		HomeImgListActivity photos = openNext(HomeImgListActivity.class);
		ListView list = (ListView) photos.findViewById(R.id.list_view);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("老家", texts(list.getChildAt(0)).get(0));
		assertEquals(Arrays.asList("2张照片", "元宵快乐"), rows(list).get(0).subList(0, 2));
		// The same message also reached 新家, with the files a and c in selection order.
		ImgMsg msg = imgMsgs(other).get(0);
		assertEquals("元宵快乐", msg.getText());
		assertTrue(msg.getListImg().get(0).getImageUrl().endsWith("_a.png"));
		assertTrue(msg.getListImg().get(1).getImageUrl().endsWith("_c.png"));
	}

	/** The camera's photo goes to the upload screen; sending with neither text nor photo is refused. */
	@Test
	public void cameraPhoto() throws Exception {
		mediaStore();
		login("13800000001");
		String home = createHome("老家");
		HomeActivity main = homeScreen();
		main.findViewById(R.id.btn_upload_img).performClick();
		idle();
		View dialog = insertPictureDialog(main);
		dialog.findViewById(R.id.take_picture).performClick();
		// No activity resolves ACTION_IMAGE_CAPTURE yet, so taking a picture only toasts.
		assertEquals(Arrays.asList("没有可用的相机应用"), toasts());

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		// Registering a resolver for the capture intent lets the second tap start the camera.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		dialog.findViewById(R.id.take_picture).performClick();
		Intent capture = shadowOf(main).peekNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri's id is an index into rows: the row that MediaStoreProvider.call added
		// for the output file, id 0 when it is the first row.
		String path = MediaStoreProvider.rows.get((int) ContentUris.parseId(output))[0];
		// A real image is written to the path before the camera's result is delivered, as a camera
		// app would.
		writePng(new File(path), 64, 48);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		idle();

		UploadImageActivity upload = openNext(UploadImageActivity.class);
		assertEquals(Arrays.asList(path), upload.getIntent().getStringArrayListExtra("listImage"));
		GridView grid = (GridView) upload.findViewById(R.id.release_topic_img_gridview);
		// Deleting the one photo leaves the adapter with a single cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.release_topic_img_del).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		clickRow((ListView) upload.findViewById(R.id.release_topic_list_view), "老家");
		upload.findViewById(R.id.btn_right).performClick();
		idle();
		// Index 0 is the earlier camera toast, so the refusal is the second toast.
		assertEquals("请输入内容", toasts().get(1));
		assertFalse(upload.isFinishing());
		assertTrue(imgMsgs(home).isEmpty());
	}

	/** A photo that can't be uploaded stops the send: nothing is posted without it. */
	@Test
	public void failedUpload() throws Exception {
		login("13800000001");
		String home = createHome("老家");
		// The app's team list is loaded from the server first, so the upload screen's range list
		// can show 老家 for clickRow.
		BaseApplication.getInstance().setListTeam(((GetTeamsResponse) call((api, cb) -> api.getTeams(GetTeamsResponse.class, cb))).getListTeam());
		String a = png("a"), b = png("b");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadImageActivity.class);
		intent.putExtra("listImage", new ArrayList<String>(Arrays.asList(a, b)));
		UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();
		// b is removed after the screen is built, so its upload fails during the send.
		new File(b).delete();
		clickRow((ListView) upload.findViewById(R.id.release_topic_list_view), "老家");
		((TextView) upload.findViewById(R.id.release_topic_content)).setText("元宵快乐");
		upload.findViewById(R.id.btn_right).performClick();
		waitFor(() -> !toasts().isEmpty());
		assertEquals(Arrays.asList("上传文件失败"), toasts());
		assertFalse(upload.isFinishing());
		assertTrue(imgMsgs(home).isEmpty());
	}

	/** The image selector: no storage, the types and sizes it lists, nothing picked, more than asked. */
	@Test
	public void imageSelectorRules() throws Exception {
		// selectMaxNum 2 caps how many images may be picked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class).putExtra("selectMaxNum", 2);
		Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
		// mediaStore() has not mounted storage yet, so the selector refuses at once.
		assertTrue(ShadowToast.showedToast("暂无外部存储"));

		mediaStore();
		MediaStoreProvider.add(png("Camera/a"), "image/png");
		// Five rows go in but the bottom bar counts 3张: a, c and d are listed, while the gif and
		// the 8×8 icon, far below the 10k minimum, are not.
		MediaStoreProvider.add(png("Camera/b"), "image/gif");
		MediaStoreProvider.add(png("Pictures/c"), "image/jpeg");
		MediaStoreProvider.add(png("Pictures/d"), "image/png");
		File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icon.png");
		writePng(icon, 8, 8);
		MediaStoreProvider.add(icon.getPath(), "image/png");
		ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
		GridView grid = (GridView) selector.findViewById(R.id.id_gridView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(Arrays.asList("所有图片", "3张", "确定"), texts(selector.findViewById(R.id.id_bottom_ly)));
		selector.findViewById(R.id.btn_ok).performClick();
		// Confirming with nothing picked is refused with a toast.
		assertEquals(Arrays.asList("请选择图片"), toasts());
		// The third pick goes past the cap of 2 and is refused with the latest toast.
		for (int i = 0; i < 3; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_select).performClick();
		}
		assertEquals("最多可以选择2张图片", ShadowToast.getTextOfLatestToast());
		selector.findViewById(R.id.btn_ok).performClick();
		assertEquals(2, shadowOf(selector).getResultIntent().getStringArrayListExtra("listImage").size());
	}

	/** The selector closed (or turned) while it still scans the device's images: the scan ends, nothing breaks. */
	@Test
	public void selectorClosedWhileScanning() throws Exception {
		mediaStore();
		MediaStoreProvider.add(png("Camera/a"), "image/png");
		// Holding the rows monitor blocks the provider's query at its synchronized block, so the
		// selector is created and destroyed while its scan is still inside the query.
		synchronized (MediaStoreProvider.rows) { // the scan waits at its query
			Robolectric.buildActivity(ImageSelectorActivity.class).setup().pause().stop().destroy();
		}
		// Once the monitor is released the query returns its cursor, which must end up closed.
		waitFor(() -> MediaStoreProvider.last != null && MediaStoreProvider.last.isClosed());
		// Runs anything the scan posted back to the main looper after the activity was destroyed.
		idle();
	}

	/** Job 3: a photo's detail with its comments; writing and deleting a comment; deleting the message. */
	@Test
	public void photoDetail() throws Exception {
		login("13800000001");
		String home = createHome("老家");
		// Three photos; the member comments 好看, then the owner logs in again to view.
		upload(home, "春节", png("a"), png("b"), png("c"));
		join("13800000001", "13800000002", home);
		String msgId = imgMsgs(home).get(0).getId();
		call((api, cb) -> api.sendComment(new SendCommentRequest(msgId, "", "好看"), SendCommentResponse.class, cb));
		login("13800000001");

		HomeImgListActivity photos = openHome();
		ListView list = (ListView) photos.findViewById(R.id.list_view);
		clickRow(list, "春节");
		TeamDetailActivity detail = openNextForResult(photos, TeamDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.comment_list_view);
		// Two rows: the message itself, then the member's comment.
		waitFor(() -> rows(comments).size() == 2);
		// The page indicator has one child per photo.
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.indicator)).getChildCount());
		assertEquals("春节", rows(comments).get(0).get(0));
		assertTrue(rows(comments).get(0).get(1).endsWith("3张照片"));
		assertEquals("好看", rows(comments).get(1).get(0));
		assertFalse(rows(comments).get(1).contains("删除")); // another's comment

		// Nothing written yet, so nothing is sent; the count of 3 below, not 4, shows it.
		detail.findViewById(R.id.btn_search).performClick(); // nothing written: nothing sent
		((TextView) detail.findViewById(R.id.search_contacts)).setText("谢谢");
		detail.findViewById(R.id.btn_search).performClick();
		waitFor(() -> rows(comments).size() == 3);
		assertEquals("谢谢", rows(comments).get(2).get(0));
		assertEquals("删除", rows(comments).get(2).get(2));
		assertEquals(2, imgMsgs(home).get(0).getListComment().size());
		row(comments, 2).findViewById(R.id.del_comment).performClick();
		waitFor(() -> rows(comments).size() == 2);
		// The owner's comment is gone and the member's remains on the server.
		assertEquals("好看", imgMsgs(home).get(0).getListComment().get(0).getText());

		detail.findViewById(R.id.btn_right).performClick();
		click(detail, "删除");
		waitFor(() -> detail.isFinishing());
		// The finished detail's result makes the photo list drop the deleted message.
		returnResult(photos, detail);
		assertTrue(rows(list).isEmpty());
		assertTrue(imgMsgs(home).isEmpty());
	}

	/** A comment row the list binds again shows its own writer's avatar: none for a member without one. */
	@Test
	public void reusedCommentRowShowsItsOwnAvatar() throws Exception {
		login("13800000001");
		String home = createHome("老家");
		// The owner sets an avatar; the member who comments later has none.
		upload(home, "春节", png("a"));
		SetImageRequest avatar = new SetImageRequest(png("me"));
		call((api, cb) -> api.setImage(avatar, SetImageResponse.class, cb));
		join("13800000001", "13800000002", home);
		String msgId = imgMsgs(home).get(0).getId();
		call((api, cb) -> api.sendComment(new SendCommentRequest(msgId, "", "好看"), SendCommentResponse.class, cb));
		login("13800000001");

		HomeImgListActivity photos = openHome();
		clickRow((ListView) photos.findViewById(R.id.list_view), "春节");
		ListView comments = (ListView) openNextForResult(photos, TeamDetailActivity.class).findViewById(R.id.comment_list_view);
		waitFor(() -> rows(comments).size() == 2);
		// Row 0 is the message row, carrying the owner's avatar, which arrives from the image
		// loader some time later.
		View reused = row(comments, 0);
		ImageView image = (ImageView) reused.findViewById(R.id.user_img);
		waitFor(() -> {
			later(100);
			return image.getDrawable() != null;
		});
		// Rebinds that same view as adapter position 2, counted with any header views unlike
		// row(); the assertion shows it is the 好看 comment.
		comments.getAdapter().getView(2, reused, comments);
		assertEquals("好看", texts(reused).get(0));
		// The member has no avatar, so the owner's image must not stay on the reused view.
		assertNull(image.getDrawable());
	}

	/** A photo tapped once the user is logged out opens its preview, with nothing to delete. */
	@Test
	public void photoTappedLoggedOut() throws Exception {
		login("13800000001");
		upload(createHome("老家"), "春节", png("a"));
		HomeImgListActivity photos = openHome();
		clickRow((ListView) photos.findViewById(R.id.list_view), "春节");
		TeamDetailActivity detail = openNextForResult(photos, TeamDetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.img_view_pager);
		waitFor(() -> pager.getChildCount() == 1);
		// Logged out only after the detail is built and its page bound.
		BaseApplication.getInstance().setCurrentUser(null);
		pager.getChildAt(0).findViewById(R.id.image_view).performClick();
		// Without a user the preview gets no message id, so it has nothing to delete.
		assertFalse(shadowOf(detail).peekNextStartedActivityForResult().intent.hasExtra("imgMsgId"));
	}

	/** An upload the server doesn't take takes the loading dialog away. */
	@Test
	public void uploadNotTakenEndsLoading() {
		UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class).setup().get();
		((TextView) upload.findViewById(R.id.release_topic_content)).setText("元宵快乐");
		upload.findViewById(R.id.btn_right).performClick();
		// A send with text shows the loading dialog; onSuccess is then called directly with a
		// default-built response instead of a server answer.
		assertTrue(upload.getLoadingDialog().isShowing());
		upload.onSuccess("uploadImg", new UploadImgResponse());
		assertEquals(Arrays.asList("上传失败"), toasts());
		assertFalse(upload.getLoadingDialog().isShowing());
	}

	/** Job 4: the preview of a detail's photo pages through them; deleting photos; the last one takes the message. */
	@Test
	public void imagePreview() throws Exception {
		login("13800000001");
		String home = createHome("老家");
		upload(home, "春节", png("a"), png("b"), png("c"));

		HomeImgListActivity photos = openHome();
		ListView list = (ListView) photos.findViewById(R.id.list_view);
		clickRow(list, "春节");
		TeamDetailActivity detail = openNextForResult(photos, TeamDetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.img_view_pager);
		// ViewPager keeps the next page attached, so with three photos shown at item 0 pages 0 and
		// 1 exist.
		waitFor(() -> pager.getChildCount() == 2);
		pager.getChildAt(1).findViewById(R.id.image_view).performClick();
		ImagePreviewActivity preview = openNextForResult(detail, ImagePreviewActivity.class);
		TextView title = (TextView) preview.findViewById(R.id.title_name);
		assertEquals("2/3", title.getText().toString());
		// Deleting the second of three leaves the former third in its place: 2/2, and the server
		// keeps two images.
		preview.findViewById(R.id.delete_img).performClick();
		waitFor(() -> title.getText().toString().equals("2/2"));
		assertEquals(2, imgMsgs(home).get(0).getListImg().size());
		((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());
		// Leaving the preview returns a result that makes the detail drop the deleted photo from
		// its pager and indicator.
		preview.findViewById(R.id.leftButton).performClick();
		returnResult(detail, preview);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.indicator)).getChildCount());

		pager.getChildAt(0).findViewById(R.id.image_view).performClick();
		ImagePreviewActivity again = openNextForResult(detail, ImagePreviewActivity.class);
		again.findViewById(R.id.delete_img).performClick();
		waitFor(() -> ((TextView) again.findViewById(R.id.title_name)).getText().toString().equals("1/1"));
		// Deleting the last photo ends the preview and, once its result is returned, the detail
		// too, since the message has no photos left.
		again.findViewById(R.id.delete_img).performClick();
		waitFor(() -> again.isFinishing());
		returnResult(detail, again);
		assertTrue(detail.isFinishing());
		returnResult(photos, detail);
		assertTrue(rows(list).isEmpty());
		assertTrue(imgMsgs(home).isEmpty());
	}

	/** The preview of the upload screen's photos: local files, nothing to delete; so too another's photo. */
	@Test
	public void previewWithoutDelete() throws Exception {
		login("13800000001");
		String home = createHome("老家");
		upload(home, "春节", png("a"));
		// An empty team list for the upload screen; this preview only needs local files.
		BaseApplication.getInstance().setListTeam(new ArrayList<>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadImageActivity.class);
		intent.putExtra("listImage", new ArrayList<String>(Arrays.asList(png("b"), png("c"))));
		UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();
		GridView grid = (GridView) upload.findViewById(R.id.release_topic_img_gridview);
		// Position 1 is the second local file, so the preview opens at 2/2 and decodes that file
		// into its page.
		grid.performItemClick(null, 1, 1);
		ImagePreviewActivity preview = openNext(ImagePreviewActivity.class);
		assertEquals("2/2", ((TextView) preview.findViewById(R.id.title_name)).getText().toString());
		assertNotNull(((ImageView) ((ViewPager) preview.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image_view)).getDrawable());
		assertEquals(View.GONE, preview.findViewById(R.id.delete_img).getVisibility());

		// join leaves the member logged in, so the photo list and detail below are opened by the
		// member.
		join("13800000001", "13800000002", home);
		HomeImgListActivity photos = openHome();
		clickRow((ListView) photos.findViewById(R.id.list_view), "春节");
		TeamDetailActivity detail = openNextForResult(photos, TeamDetailActivity.class);
		// The member sees no menu on the owner's message.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_right).getVisibility());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.img_view_pager);
		waitFor(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).findViewById(R.id.image_view).performClick();
		assertEquals(View.GONE, openNextForResult(detail, ImagePreviewActivity.class).findViewById(R.id.delete_img).getVisibility());
	}

	// ---- helpers

	static HomeActivity homeScreen() {
		// setup() takes the activity through create, start and resume.
		HomeActivity main = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> find(teams(main), "老家") != null);
		return main;
	}

	static ListView teams(HomeActivity main) {
		return (ListView) main.findViewById(R.id.team_list_view);
	}

	static HomeImgListActivity openHome() {
		clickRow(teams(homeScreen()), "老家");
		HomeImgListActivity photos = openNext(HomeImgListActivity.class);
		// Returns only once at least one message row is bound, so callers can tap a row right
		// away.
		waitFor(() -> rows((ListView) photos.findViewById(R.id.list_view)).size() > 0);
		return photos;
	}

	static View insertPictureDialog(HomeActivity main) {
		// getRootView from local_picture reaches the dialog's root, so take_picture can be found
		// from the returned view too.
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("insertPictureDialog")).getDialog()
				.findViewById(R.id.local_picture).getRootView();
	}

	/** opens the screen the activity started for a result */
	static <T extends Activity> T openNextForResult(Activity from, Class<T> expected) {
		// Only checks the latest start-for-result of from; a different activity there fails the
		// test instead of opening the wrong screen.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** hands the result of the finished screen to the one that started it */
	static void returnResult(Activity to, Activity finished) {
		assertTrue(finished.isFinishing());
		// Robolectric pairs the result with the request made for the finished screen's intent, and
		// idle() then runs what onActivityResult posted.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** runs one RequestApiData call and answers its response, or the error message */
	static Object call(BiConsumer<RequestApiData, ResponeCallBack> api) {
		// The single RequestApiData instance is used, with the callback supplied by request.
		return request(callBack -> api.accept(RequestApiData.getInstance(), callBack));
	}

	static String createHome(String name) {
		return ((CreateHomeResponse) call((api, cb) -> api.createHome(new CreateHomeRequest(name), CreateHomeResponse.class, cb)))
				.getHome().getId();
	}

	static void upload(String homeId, String text, String... paths) {
		UploadImgRequest request = new UploadImgRequest(new ArrayList<String>(Arrays.asList(paths)), text,
				new ArrayList<String>(Arrays.asList(homeId)));
		// Every upload made through this helper must come back with state 1.
		assertEquals(1, ((UploadImgResponse) call((api, cb) -> api.uploadImg(null, request, UploadImgResponse.class, cb))).getState());
	}

	static ArrayList<ImgMsg> imgMsgs(String homeId) {
		return ((GetHomeImgListResponse) call((api, cb) -> api.getHomeImgList(new GetHomeImgListRequest(homeId),
				GetHomeImgListResponse.class, cb))).getListImgMsg();
	}

	/** phone joins the home on the invitation of inviter; phone is logged in afterwards */
	void join(String inviter, String phone, String homeId) {
		// The phone's user id, kept to fetch its push messages after the invite.
		long id = login(phone).getUser().getId();
		login(inviter);
		call((api, cb) -> api.addContacts(new AddContactsRequest(phone, homeId), AddContactsResponse.class, cb));
		login(phone);
		// The invitation is read as the first push message held for that user.
		PushMsg push = new Gson().fromJson(server.takePushMessages(id).get(0), PushMsg.class);
		call((api, cb) -> api.agreeInvite(new AgreeInviteRequest(push.getInvite().getId(), String.valueOf(id)),
				AgreeInviteResponse.class, cb));
	}

	/** a real PNG, some KB above the image selector's 10k minimum, in the app's files dir */
	static String png(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
		file.getParentFile().mkdirs();
		// 90×70 is also the width that homePhotos checks to tell a loaded cover from the layout's
		// background.
		writePng(file, 90, 70);
		return file.getAbsolutePath();
	}

	static void writePng(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Every pixel differs from its neighbours, so the PNG cannot shrink to a tiny file
				// the way a uniform image would.
				bitmap.setPixel(x, y, Color.rgb(x * 7, y * 13, (x * y) % 251));
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** a device with mounted storage whose media store is MediaStoreProvider */
	static void mediaStore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under the media store's authority, so the app's queries and
		// scanFile calls reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** the device's images as MediaStore answers them: rows of DATA, SIZE and MIME_TYPE, of the types asked */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Each entry is {path, size, mime type}; its index in the list is the id in the uri add()
		 * returns.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();
		/**
		 * Volatile because the selector's scan may set and close it off the main thread while the
		 * test polls it.
		 */
		static volatile Cursor last; // the last answer: closed once the selector's scan is through

		static Uri add(String path, String mimeType) {
			// The size is read when the row is added; a file deleted later keeps its row and size.
			rows.add(new String[] { path, String.valueOf(new File(path).length()), mimeType });
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size() - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.MIME_TYPE });
			synchronized (rows) { // a test holding rows holds the query here
				// Projection, selection and sort order are ignored; a row is kept when its mime
				// type is among selectionArgs, so a type the selector does not ask for, such as
				// the gif, is dropped.
				for (String[] row : rows) {
					if (Arrays.asList(selectionArgs).contains(row[2])) {
						cursor.addRow(row);
					}
				}
			}
			// Every answer becomes last, so the latest query's cursor is the one checked for
			// closing.
			return last = cursor;
		}

		/** MediaStore.scanFile: Android hands a camera the media store's uri for the app's file:// output */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The file is added as a new image/jpeg row, and its uri, with the row's index as id,
			// is returned under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(arg, "image/jpeg"));
			return out;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/** the texts of the app's own toasts (com.app.widget.Toast) shown so far */
	static List<String> toasts() {
		List<String> list = new ArrayList<String>();
		// Only toasts whose views are still among the window manager's views are listed, in that
		// order.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view.getId() == R.id.yy_toast_id) {
				list.add(((TextView) view).getText().toString());
			}
		}
		return list;
	}

	/** the rows of the list (headers left out) as its adapter makes them */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// The adapter's count includes header and footer views, which are subtracted here; row()
		// then shifts by the header count.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(row(list, i)));
		}
		return rows;
	}

	static View row(ListView list, int index) {
		// A null convertView makes the adapter build a fresh view, so each call returns a new view
		// rather than an attached child.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** the non-empty texts of the visible views under view */
	static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		// An invisible or gone view hides its whole subtree, so hidden buttons never appear among
		// the texts.
		if (view.getVisibility() != View.VISIBLE) {
			return list;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return list;
	}

	/** the visible view under root with this text */
	static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Depth-first, so the first match in child order wins when a text appears twice.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** clicks the row of the list that shows this text */
	static void clickRow(ListView list, String text) {
		View view = find(list, text);
		assertNotNull(text, view);
		// Climbs to the list's direct child, since getPositionForView needs the row view itself
		// rather than a text inside it.
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** clicks the view with this text, or its clickable parent (AlertView's buttons) */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// Climbs to the first ancestor that has a click listener, since in AlertView the text view
		// is not the clickable one.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	static int bitmapWidth(Drawable drawable) {
		if (drawable instanceof TransitionDrawable) {
			// Layer 1 of a TransitionDrawable is the image it fades into, so the loaded bitmap is
			// measured instead of the placeholder; anything that is not a bitmap gives 0.
			drawable = ((TransitionDrawable) drawable).getDrawable(1);
		}
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	static void idle() {
		// Runs only tasks already due on the main looper, without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long millis) {
		// Advances the main looper's clock by millis and runs every task that falls due, such as
		// the image loader's delayed answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
