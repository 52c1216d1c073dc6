/*
 * Lists the device's phone contacts and, when one is tapped, sends an addContacts request with
 * that contact's number and the home's id. The Home arrives as the Serializable extra "home";
 * without it, taps do nothing. This activity also receives the request callbacks: a loading dialog
 * opens on start, a toast shows the outcome, and onDestroy cancels pending requests and closes the
 * contacts cursor.
 */
package com.app.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Home;
import com.app.model.request.AddContactsRequest;
import com.app.model.response.AddContactsResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.Tools;
import com.app.util.net.ResponeCallBack;

/**
 * 手机通讯录：点选联系人，按手机号把他加入家庭
 */
public class ContactListActivity extends BaseActivity implements ResponeCallBack {

	private Home mHome;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list_view);
		// Null when the caller passed no home extra; the click handler checks for that.
		mHome = (Home) getIntent().getSerializableExtra("home");

		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.add_contacts_bar_fragment);
		actionBarFragment.setTitleName("通讯录");
		actionBarFragment.setLeftBtn(R.drawable.btn_back, "返回", new ActionBarFragment.IActionBarLeftOnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Reads id, name and number from the phone data table, sorted by display name, so a
		// contact appears once for each stored number; Phone._ID is included because CursorAdapter
		// requires an _id column.
		mCursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		ListView listView = (ListView) findViewById(R.id.contact_list);
		// Flags 0 registers no content observer, so the list does not refresh itself when contacts
		// change while it is open.
		listView.setAdapter(new SimpleCursorAdapter(mContext, R.layout.contact_list_item, mCursor,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { R.id.name, R.id.number }, 0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves the shared cursor to the tapped row before reading it; if the move fails,
				// or no home was given, nothing is sent.
				if (mHome != null && mCursor.moveToPosition(position)) {
					String phone = mCursor.getString(mCursor.getColumnIndex(Phone.NUMBER));
					// The number is sent as read from the contacts row, together with the home's
					// String id.
					RequestApiData.getInstance().addContacts(new AddContactsRequest(phone, mHome.getId()),
							AddContactsResponse.class, ContactListActivity.this);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels this screen's pending requests, then closes the cursor the adapter was reading.
		RequestApiData.getInstance().cancelAllTask(this);
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onResponeStart(String apiName) {
		// Runs when the request begins; onSuccess and onFailure both close the dialog again.
		showLoadingDialog("正在添加");
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
		// Only an AddContactsResponse whose state is 1 counts as success; any other object or
		// state shows the failure toast.
		if (object instanceof AddContactsResponse && ((AddContactsResponse) object).getState() == 1) {
			Tools.showToast("添加成功");
		} else {
			Tools.showToast("添加失败");
		}
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo, String strMsg) {
		// Shows the message supplied with the failure.
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}
}
