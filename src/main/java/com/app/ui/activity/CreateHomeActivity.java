/*
 * Screen for naming a family, with two modes chosen by the launching Intent: with a homeId extra
 * it renames that home, and without one it creates a new home. The OK button checks the name and
 * sends the matching request through RequestApiData, with this activity as the ResponeCallBack.
 * onResponeStart shows a loading dialog whose text depends on the API name, and onSuccess or
 * onFailure dismisses it. A created home is wrapped in a Team and opened in HomeListActivity,
 * while a rename hands the updated Home back to the caller through setResult.
 */
package com.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Home;
import com.app.model.Team;
import com.app.model.request.CreateHomeRequest;
import com.app.model.request.ModifyHomeNameRequest;
import com.app.model.response.CreateHomeResponse;
import com.app.model.response.ModifyHomeNameResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;

/**
 * 创建家庭
 */
public class CreateHomeActivity extends BaseActivity implements ResponeCallBack {
	private String homeName;
	/**
	 * A non-empty value selects rename mode; null or empty selects create mode.
	 */
	private String homeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_home_layout);
		init();
	}

	private void init() {
		homeName = getIntent().getStringExtra("homeName");
		homeId = getIntent().getStringExtra("homeId");
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(
				R.id.create_home_bar_fragment);
		actionBarFragment.setLeftBtn(R.drawable.btn_back, "返回", new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		final EditText createHomeName = (EditText) findViewById(R.id.create_home_name);
		// Pre-fills the current name in rename mode; a missing extra gives null, which shows as
		// empty text.
		createHomeName.setText(homeName);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = createHomeName.getText().toString();
				if (StringUtils.isEmpty(name)) {
					Tools.showToast("请输入家庭名称");
					return;
				}
				if (!StringUtils.isEmpty(homeId)) {// 修改家庭名称
					// Stored before the request so that onSuccess can build the returned Home with
					// the new name; homeId stays as received.
					homeName = name;
					ModifyHomeNameRequest request = new ModifyHomeNameRequest(homeId, name);
					RequestApiData.getInstance().modifyHomeName(request, ModifyHomeNameResponse.class,
							CreateHomeActivity.this);
				} else {// 创建家庭
					CreateHomeRequest request = new CreateHomeRequest(name);
					RequestApiData.getInstance().createHome(request, CreateHomeResponse.class, CreateHomeActivity.this);
				}
			}
		});
	}

	@Override
	public void onResponeStart(String apiName) {
		if ("createHome".equals(apiName)) {
			showLoadingDialog("正在创建");
		} else if ("modifyHomeName".equals(apiName)) {
			showLoadingDialog("正在修改");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("createHome".equals(apiName)) {
			if (object instanceof CreateHomeResponse) {
				CreateHomeResponse response = (CreateHomeResponse) object;
				Home home = response.getHome();
				// With no home in the response, the screen stays open and only the loading dialog
				// is dismissed.
				if (home != null) {
					Intent intent = new Intent(mContext, HomeListActivity.class);
					Team team = new Team();
					team.setHome(home);
					intent.putExtra("team", team);
					intent.putExtra("isNewTeam", true);
					startActivity(intent);
					Tools.showToast("创建成功");
					finish();
				}

			}
		} else if ("modifyHomeName".equals(apiName)) {
			if (object instanceof ModifyHomeNameResponse) {
				ModifyHomeNameResponse response = (ModifyHomeNameResponse) object;
				// Only state 1 counts as success; any other state just dismisses the dialog and
				// leaves the screen open with no message.
				if (response.getState() == 1) {
					Intent intent = new Intent();
					Home home = new Home();
					home.setId(homeId);
					home.setName(homeName);
					intent.putExtra("home", home);
					setResult(Activity.RESULT_OK, intent);
					Tools.showToast("修改成功");
					finish();
				}
			}
		}
		// Runs for every API name and response type, so the dialog also closes when nothing
		// matched above.
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// The message from the request layer is shown unchanged, and the screen stays open so the
		// user can retry.
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

}
