/*
 * Shows a pending invite's sender avatar and message and lets the user accept it with one request.
 * The invite comes from the "invite" intent extra, and without it the screen closes at once.
 * Accepting stores the inviting user in mUser. A state-1 reply posts a RefreshTeamListEvent for
 * that user and finishes, and the activity itself receives the request callbacks.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.RefreshTeamListEvent;
import com.app.model.Image;
import com.app.model.Invite;
import com.app.model.User;
import com.app.model.request.AgreeInviteRequest;
import com.app.model.response.AgreeInviteResponse;
import com.app.ui.BaseActivity;
import com.app.util.EventBusHelper;
import com.app.util.Tools;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;

/**
 * 验证邀请
 */
public class VerifyInviteActivity extends BaseActivity implements ResponeCallBack{

	/* (non-Javadoc)
	 * @see com.app.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_invite_layout);
		final Invite invite = (Invite) getIntent().getSerializableExtra("invite");
		// finish() does not stop onCreate, so the rest is kept in the else branch.
		if(invite == null){
			finish();
		}else{
			ImageView userImage = (ImageView) findViewById(R.id.user_img);
			final User user = invite.getUser();
			if(user != null){
				String url = user.getImageUrl();
				// Falls back to the nested image's thumbnail when the user has no direct image
				// URL.
				if(StringUtils.isEmpty(url)){
					Image image = user.getImage();
					if(image != null){
						url = image.getThumbnailUrl();
					}
				}
				
				// The URL goes in the view tag, and the view's layout width and height are passed
				// as the requested image size.
				userImage.setTag(url);
				int width = userImage.getLayoutParams().width;
				int height = userImage.getLayoutParams().height;
				if (!StringUtils.isEmpty(url)) {
					BaseApplication.getInstance().getImageLoader().get(url, VolleyUtil.getImageListener(userImage), width, height, true);
				}
			}
			
			TextView inviteContentView = (TextView) findViewById(R.id.invite_content);
			inviteContentView.setText(invite.getText());
			TextView  btnSubmit = (TextView) findViewById(R.id.btn_submit);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				/* (non-Javadoc)
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(View v) {
					// The button does nothing when the invite has no user; the user id is turned
					// into a string for the request.
					if(user != null){
						mUser = user;
						AgreeInviteRequest request = new AgreeInviteRequest(invite.getId(), user.getId()+"");
						RequestApiData.getInstance().agreeInvite(request, AgreeInviteResponse.class, VerifyInviteActivity.this);
					}
				}
			});
		}
	}
	private User mUser;
	/* (non-Javadoc)
	 * @see com.app.util.net.ResponeCallBack#onResponeStart(java.lang.String)
	 */
	@Override
	public void onResponeStart(String apiName) {
		if("agreeInvite".equals(apiName)){
			showLoadingDialog("正在确认");
		}
	}

	/* (non-Javadoc)
	 * @see com.app.util.net.ResponeCallBack#onLoading(java.lang.String, long, long)
	 */
	@Override
	public void onLoading(String apiName, long count, long current) {
		
	}

	/* (non-Javadoc)
	 * @see com.app.util.net.ResponeCallBack#onSuccess(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onSuccess(String apiName, Object object) {
		if("agreeInvite".equals(apiName) && object instanceof AgreeInviteResponse){
			AgreeInviteResponse response = (AgreeInviteResponse) object;
			if(response.getState() == 1){
				EventBusHelper.getDefault().post(new RefreshTeamListEvent(mUser, false));
				Tools.showToast("确认成功");
				finish();
			}else{
				Tools.showToast("确认失败");
			}
		}
		// Dismissed after any onSuccess call; on a failed state the screen stays open for another
		// try.
		dismissLoadingDialog();
	}

	/* (non-Javadoc)
	 * @see com.app.util.net.ResponeCallBack#onFailure(java.lang.String, java.lang.Throwable, int, java.lang.String)
	 */
	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

}
