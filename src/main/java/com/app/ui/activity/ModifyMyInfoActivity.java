/*
 * Lets the signed-in user change their nickname and avatar, and sends the changes to the server
 * only when the submit button is pressed. The nickname is edited in ModifyNickNameActivity, which
 * is started for a result and hands the new name back into mName. The avatar comes from the
 * insert-picture dialog, which puts the picked file's path in mImagePath. Submit sends a
 * setNickname request, a setImage request or both, and this activity takes both callbacks. For
 * each confirmed change, onSuccess updates the shared current User and sets the matching upload
 * flag; once every requested change has been confirmed, it posts EventUpdateMyInfo and closes the
 * screen.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.EventUpdateMyInfo;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.SetImageRequest;
import com.app.model.request.SetNicknameRequest;
import com.app.model.response.SetImageResponse;
import com.app.model.response.SetNicknameResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.image.ImageUtil;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.InsertPictureDialog;

import java.util.ArrayList;

/**
 * 
 * @Title: ModifyMyInfoActivity.java
 * @Package com.app.ui.activity
 * @Description: (修改我的信息)
 */
public class ModifyMyInfoActivity extends BaseActivity implements
		ResponeCallBack {

	/**
	 * Request code that links the nickname editor's launch to its branch in onActivityResult.
	 */
	private final static int REQUESTCODE_1001 = 1001;
	/**
	 * Local path of a newly picked avatar. It stays null until a picture is chosen, and a
	 * non-empty value is what makes submit upload an image.
	 */
	private String mImagePath;
	/**
	 * New nickname returned by the editor. It is null until a result arrives, and submit sends a
	 * nickname request only when it is non-empty.
	 */
	private String mName;
	private TextView mUserName;
	/**
	 * Set by onSuccess once the matching server call reports state 1. onSuccess compares these
	 * flags with mName and mImagePath to decide when every requested change is done.
	 */
	private boolean isUploadName = false;
	private boolean isUploadImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_my_info_layout);
		initActionBar();
		init();
	}

	private void initActionBar() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.modify_my_info_action_bar_fragment);
		actionBarFragment
				.setLeftBtnImage(
						R.drawable.btn_cancel,
						new ActionBarFragment.IActionBarLeftOnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
	}

	private void init() {
		BaseApplication application = BaseApplication.getInstance();
		User user = application.getCurrentUser();
		// With no current user, no view gets a listener, so the screen only shows its layout and
		// can only be cancelled.
		if (user != null) {
			mUserName = (TextView) findViewById(R.id.modify_nickname);
			// setFlags replaces the paint's existing flags, so anti-aliasing is turned back on
			// right after the underline is set.
			mUserName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mUserName.getPaint().setAntiAlias(true);
			// This is captured once for the click listener, so the editor is always seeded with
			// the name the user had when the screen opened, not with a name returned earlier in
			// this session.
			final String name = user.getName();
			if (!StringUtils.isEmpty(name)) {
				mUserName.setText(name);
				mUserName.setTextColor(Color.parseColor("#373737"));
			}
			mUserName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							ModifyNickNameActivity.class);
					intent.putExtra("name", name);
					startActivityForResult(intent, REQUESTCODE_1001);
				}
			});
			final ImageView modifyUserImg = (ImageView) findViewById(R.id.modify_user_img);
			// 设置用户的头像
			Image image = user.getImage();
			if (image != null) {
				final String url = image.getThumbnailUrl();
				// The image is requested at the view's raw layout-param size, so a view sized with
				// match_parent or wrap_content passes a negative value here.
				int width = modifyUserImg.getLayoutParams().width;
				int height = modifyUserImg.getLayoutParams().height;
				
				modifyUserImg.setTag(url);
				if (!StringUtils.isEmpty(url)) {
					application.getImageLoader().get(url, VolleyUtil.getImageListener(modifyUserImg), width, height, true);
				}
				
			}

			modifyUserImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showInsertPictureDialog(new InsertPictureDialog.InsertionPictureOnFinishListener() {
						@Override
						public void onAddImageFinish(String filePath,
								Bitmap bitmap) {
							// Only a non-null bitmap updates the preview and the path, so a
							// cancelled pick keeps any earlier choice.
							if (bitmap != null) {
								// The displayed bitmap is derived from the picked one, while
								// mImagePath keeps the picked file's path, so the upload reads
								// that file rather than what is shown.
								Bitmap b = ImageUtil.getCircleBitmap(bitmap);
								modifyUserImg.setImageBitmap(b);
								mImagePath = filePath;
							}
						}

						// The dialog's multi-image callback does nothing here; only a single
						// avatar is taken.
						@Override
						public void onAddImageFinish(
								ArrayList<String> mListImgPath) {

						}
					});
				}
			});
			TextView btnSubmit = (TextView) findViewById(R.id.btn_submit);
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {		
					// Both requests can go out from one tap. Each is skipped when its value is
					// empty, and if neither value changed, the tap does nothing.
					if (!StringUtils.isEmpty(mName)) {
						SetNicknameRequest request = new SetNicknameRequest(mName);
						RequestApiData.getInstance().setNickname(request,
								SetNicknameResponse.class, ModifyMyInfoActivity.this);
					}
					
					if (!StringUtils.isEmpty(mImagePath)) {
						SetImageRequest request = new SetImageRequest(
								mImagePath);
						RequestApiData.getInstance().setImage(request,
								SetImageResponse.class,
								ModifyMyInfoActivity.this);
					}
				}

			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the editor returns a result other than OK, which leaves mName and the label
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_1001:
				if (data != null) {
					mName = data.getStringExtra("name");
					mUserName.setText(mName);
				}
				break;
			}
		}
	}

	@Override
	public void onResponeStart(String apiName) {
		// Both requests show the same loading dialog. When both are sent, it stays until the final
		// success branch or a failure dismisses it.
		if ("setNickname".equals(apiName)) {
			showLoadingDialog("正在修改");
		} else if ("setImage".equals(apiName)) {
			showLoadingDialog("正在修改");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// Any state other than 1 is treated as a refusal: a toast is shown, the dialog closes, and
		// the flag stays false, so the screen stays open.
		if ("setImage".equals(apiName)) {
			if (object instanceof SetImageResponse) {
				SetImageResponse response = (SetImageResponse) object;
				int state = response.getState();
				if (state == 1) {
					Image image = response.getImage();
					if (image != null) {
						String url = image.getThumbnailUrl();
						// The returned image is applied to the current user only when its
						// thumbnail URL is non-empty; otherwise isUploadImage stays false and the
						// screen does not close.
						if (!StringUtils.isEmpty(url)) {
							BaseApplication application = BaseApplication.getInstance();
							User user = application.getCurrentUser();
							if (user != null) {
								user.setImage(image);
							}
							isUploadImage = true;
						}
					}
				} else {
					Tools.showToast("设置头像失败");
					dismissLoadingDialog();
				}
			}
		} else if ("setNickname".equals(apiName)) {
			if (object instanceof SetNicknameResponse) {
				SetNicknameResponse response = (SetNicknameResponse) object;
				int state = response.getState();
				if (state == 1) {
					if (!StringUtils.isEmpty(mName)) {
						BaseApplication application = BaseApplication
								.getInstance();
						User user = application.getCurrentUser();
						if (user != null) {
							user.setName(mName);
						}
						isUploadName = true;
					}
				} else {
					Tools.showToast("设置昵称失败");
					dismissLoadingDialog();
				}
			}
		}

		// The screen closes only when every requested change has been confirmed. For example, if
		// both a name and an image were submitted and the image answers first, isUploadImage is
		// true and isUploadName is false, so no branch matches and the dialog stays. When the
		// nickname reply then sets isUploadName, the first branch fires. The other two branches
		// cover an image on its own and a name on its own.
		if (!StringUtils.isEmpty(mImagePath) && !StringUtils.isEmpty(mName) && isUploadImage && isUploadName) {
			EventBusHelper.getDefault().post(new EventUpdateMyInfo());
			dismissLoadingDialog();
			Tools.showToast("上传成功");
			finish();
		} else if (!StringUtils.isEmpty(mImagePath) && isUploadImage && StringUtils.isEmpty(mName) && !isUploadName) {
			EventBusHelper.getDefault().post(new EventUpdateMyInfo());
			dismissLoadingDialog();
			Tools.showToast("上传成功");
			finish();
		} else if (StringUtils.isEmpty(mImagePath) && !isUploadImage && !StringUtils.isEmpty(mName) && isUploadName ) {
			EventBusHelper.getDefault().post(new EventUpdateMyInfo());
			dismissLoadingDialog();
			Tools.showToast("上传成功");
			finish();
		}
	}

	/**
	 * A transport failure shows the server message and drops the dialog but leaves the flags as
	 * they are, so a later submit resends whatever is still set.
	 */
	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

}
