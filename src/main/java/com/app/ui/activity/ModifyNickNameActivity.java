/*
 * Edits the nickname locally and hands it back to the calling screen as a "name" extra with
 * RESULT_OK; the submit button itself sends nothing to the server. The ResponeCallBack methods
 * handle a setNickname reply by returning the same result, and every reply path closes the loading
 * dialog.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.app.R;
import com.app.model.response.SetNicknameResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;

/**
 * 
 * @Title: ModifyNickNameActivity.java
 * @Package com.app.ui.activity
 * @Description: (修改昵称)
 */
public class ModifyNickNameActivity extends BaseActivity implements
		ResponeCallBack {

	/**
	 * Seeded from the caller's "name" extra, which may be null, and replaced by the typed text on
	 * submit.
	 */
	private String mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nick_name_layout);
		initActionBar();

		mName = getIntent().getStringExtra("name");
		final EditText modifyName = (EditText) findViewById(R.id.modify_name);
		modifyName.setText(mName);
		TextView btnSubmit = (TextView) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = modifyName.getText().toString();
				// An empty field is rejected with a toast and the screen stays open, so the caller
				// never receives an empty name from this button.
				if (StringUtils.isEmpty(content)) {
					Tools.showToast("请输入昵称");
				} else {
					mName = content;
					Intent intent = new Intent();
					intent.putExtra("name", mName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void initActionBar() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.modify_name_action_bar_fragment);
		actionBarFragment
				.setLeftBtnImage(
						R.drawable.btn_cancel,
						new ActionBarFragment.IActionBarLeftOnClickListener() {
							@Override
							public void onClick(View view) {
								// Closing through the cancel button sets no result, so the caller
								// receives RESULT_CANCELED and keeps its old name.
								finish();
							}
						});
	}

	@Override
	public void onResponeStart(String apiName) {
		if ("setNickname".equals(apiName)) {
			showLoadingDialog("正在修改");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("setNickname".equals(apiName)) {
			if (object instanceof SetNicknameResponse) {
				SetNicknameResponse response = (SetNicknameResponse) object;
				int state = response.getState();
				// On state 1 the result carries mName, the last value set, and the screen closes;
				// any other state only shows a toast and stays open.
				if (state == 1) {
					Tools.showToast("修改成功");
					Intent intent = new Intent();
					intent.putExtra("name", mName);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Tools.showToast("修改失败");
				}
			}
		}
		// Runs after every success reply, whatever its api name or state, so the dialog never
		// outlives a response.
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

}
