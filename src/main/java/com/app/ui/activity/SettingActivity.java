/*
 * Shows the signed-in user's settings screen: name, thumbnail avatar and a count of uploaded
 * images, plus entries that open the edit-info, message, feedback and app-market screens. onCreate
 * wires the action bar's close button and calls init, which fills the views from the current user
 * and attaches the click handlers. init runs again whenever an EventUpdateMyInfo event arrives, so
 * the screen follows profile edits. The event bus registration made in onCreate is released in
 * onDestroy. Logging out goes through a confirmation dialog into restartLogin, which ends the
 * session and returns to the login screen.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.EventUpdateMyInfo;
import com.app.model.DialogModel;
import com.app.model.Image;
import com.app.model.User;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.image.VolleyUtil;
import com.app.util.string.StringUtils;
import com.app.widget.NotificationDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Registered before init so EventUpdateMyInfo posts reach onEventMainThread for the whole
		// lifetime of the activity; the matching unregister is in onDestroy.
		EventBusHelper.getDefault().register(this);
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.setting_bar_fragment);
		actionBarFragment.setLeftBtnImage(R.drawable.btn_cancel, new ActionBarFragment.IActionBarLeftOnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		init();
	}

	@Override
	protected void onDestroy() {
		// Without this the bus would keep delivering events to, and holding a reference to, a
		// destroyed activity.
		EventBusHelper.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Can run more than once: each run replaces the click listeners rather than stacking them,
	 * since setOnClickListener keeps only the latest one. With no current user, only the buttons
	 * are wired and the user views keep their layout defaults.
	 */
	private void init() {
		User user = BaseApplication.getInstance().getCurrentUser();

		if (user != null) {

			String name = user.getName();
			if (!StringUtils.isEmpty(name)) {
				TextView userName = (TextView) findViewById(R.id.user_name);
				userName.setText(name);
			}

			// 显示用户图片
			Image image = user.getImage();

			if (image != null) {

				String url = image.getThumbnailUrl();

				ImageView userImage = (ImageView) findViewById(R.id.user_img);

				// The view's layout width and height are passed to the image loader as the
				// requested size for the thumbnail.
				int width = userImage.getLayoutParams().width;
				int height = userImage.getLayoutParams().height;

				userImage.setTag(url);

				if (!StringUtils.isEmpty(url)) {
					BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(userImage), width, height, true);
				}
			}

			// 上传图片数量
			int num = 0;

			ArrayList<Image> listImage = user.getListImg();
			// A null image list counts as zero, so a user without a list shows the upload-count
			// string formatted with 0.
			if (listImage != null)
				num = listImage.size();

			TextView uploadImgNum = (TextView) findViewById(R.id.upload_img_num);

			uploadImgNum.setText(getString(R.string.str_setting_upload_img_num, num));
		}

		TextView btnModifyInfo = (TextView) findViewById(R.id.setting_modify_user_info);
		btnModifyInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, ModifyMyInfoActivity.class);
				startActivity(intent);
			}
		});

		TextView btnMsgList = (TextView) findViewById(R.id.setting_msg_list);
		btnMsgList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, MessageActivity.class);
				startActivity(intent);
			}
		});

		TextView btnFeedBack = (TextView) findViewById(R.id.setting_feed_back);
		btnFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, FeedbackActivity.class);
				startActivity(intent);
			}
		});

		TextView btnScore = (TextView) findViewById(R.id.setting_score);
		// 鼓励我们
		btnScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.startMarket();
			}
		});

		Button btn_setting_logout = (Button) findViewById(R.id.btn_setting_logout);
		btn_setting_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogModel notification = new DialogModel();
				notification.setNotifTitle("象册");
				notification.setNotifMessage("您确认退出象册吗？");
				ArrayList<String> listButtonText = new ArrayList<String>();
				listButtonText.add("取消");
				listButtonText.add("确定");
				notification.setListButtonText(listButtonText);
				showNotificationDialog(notification, new NotificationDialog.IOnClikDialogButtonListener() {

					@Override
					public void onCancel(NotificationDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void OnClick(NotificationDialog dialog, DialogModel notification, View v, int buttonPosition) {
						// Button positions follow the order of listButtonText: 0 is 取消 (cancel)
						// and 1 is 确定 (confirm), so only confirm logs out. The dialog is dismissed
						// in both cases.
						if (buttonPosition == 1) {
							restartLogin();
						}
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * EventBus delivers EventUpdateMyInfo here on the main thread, so init can update views
	 * directly.
	 */
	public void onEventMainThread(EventUpdateMyInfo event) {
		init();
	}

	/**
	 * Ends the session in a fixed order. It stops loop push polling and cancels pending API tasks
	 * before the member is cleared, then resets the shortcut count to 0. It opens LoginActivity
	 * with FLAG_ACTIVITY_CLEAR_TOP and revokes the QQ authorization through a listener that
	 * ignores the result. Finally it broadcasts the close-home action and finishes this screen.
	 */
	@Override
	public void restartLogin() {

		BasePreferences pref = BasePreferences.getInstance();
		// 关闭轮询推送
		pref.setOpenLoopPush(false);

		RequestApiData.getInstance().cancelAllTask();

		Tools.updateShortcut(0);

		clearCurrentMember();

		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		configPlatforms().deleteOauth(mContext, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, SocializeEntity entry) {

			}
		});

		sendBroadcast(new Intent("com.youyuan.CLOSE_HOME_ACTIVITY"));

		finish();
	}
}
