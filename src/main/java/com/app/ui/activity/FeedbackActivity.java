/*
 * Feedback form that needs both a message and contact details before it sends a FeedbackRequest
 * through RequestApiData, with this activity receiving the callbacks. A loading dialog opens when
 * the "feedback" request starts and closes on success or failure. A response state of 1 thanks the
 * user and closes the screen; any other state asks the user to resend and keeps the typed text.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.request.FeedbackRequest;
import com.app.model.response.FeedbackResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements ResponeCallBack {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_layout);
		initActionBar();
		final EditText contentText = (EditText) findViewById(R.id.feed_back_content);
		final EditText contactsText = (EditText) findViewById(R.id.feed_back_contacts);
		TextView btnSubmit = (TextView) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentText.getText().toString();
				// The checks run in order, so an empty content field is reported first and the
				// contacts field is checked only after content is filled.
				if (StringUtils.isEmpty(content)) {
					Tools.showToast("请输入内容");
					return;
				}
				String contacts = contactsText.getText().toString();
				if (StringUtils.isEmpty(contacts)) {
					Tools.showToast("请输入联系方式");
					return;
				}
				FeedbackRequest request = new FeedbackRequest(content, contacts);
				RequestApiData.getInstance().feedback(request, FeedbackResponse.class, FeedbackActivity.this);
			}
		});
	}

	private void initActionBar() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
				R.id.feed_back_action_bar_fragment);
		// The cancel image in the action bar closes the form without sending anything.
		actionBarFragment.setLeftBtnImage(R.drawable.btn_cancel, new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onResponeStart(String apiName) {
		if ("feedback".equals(apiName)) {
			showLoadingDialog("正在发送");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("feedback".equals(apiName)) {
			if (object instanceof FeedbackResponse) {
				FeedbackResponse response = (FeedbackResponse) object;
				// State 1 is the only value treated as success here.
				if (response.getState() == 1) {
					Tools.showToast("发送成功！\n谢谢您的反馈！");
					finish();
				} else {
					Tools.showToast("发送失败！\n请重新发送！");
				}

			}
		}
		// Runs whatever the API name or response type, so the dialog is closed even when the
		// object is not a FeedbackResponse.
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// A failed request shows its message and keeps the form open with its text intact.
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

}
