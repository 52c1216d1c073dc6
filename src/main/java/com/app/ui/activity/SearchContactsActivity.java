/*
 * Searches for a contact by phone number and shows the match in a list. From there the user can
 * add the match to a home, or invite a number that has no account to download the app. The search
 * button, which the keyboard can also trigger, sends searchContacts; onSuccess either fills the
 * adapter with the one returned user or shows the footer, which offers an invite for mPhone. Each
 * row's add button gets its own ClickAddContacts, which sends addContacts with itself as callback.
 * On success it marks the user as waiting for confirmation, so the row redraws with the hint
 * instead of the button. The Home passed in the "home" extra supplies the id used for adding and
 * is forwarded to the contact list screen.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.app.BaseApplication;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.model.Home;
import com.app.model.Image;
import com.app.model.User;
import com.app.model.request.AddContactsRequest;
import com.app.model.request.InviteDownloadRequest;
import com.app.model.request.SearchContactsRequest;
import com.app.model.response.AddContactsResponse;
import com.app.model.response.InviteDownloadResponse;
import com.app.model.response.SearchContactsResponse;
import com.app.ui.BaseActivity;
import com.app.ui.fragment.ActionBarFragment;
import com.app.util.Tools;
import com.app.util.image.VolleyUtil;
import com.app.util.net.ResponeCallBack;
import com.app.util.string.StringUtils;
import com.app.widget.ClearEditText;

import java.util.ArrayList;

/**
 * 
 * @Title: SearchContactsActivity.java
 * @Package com.app.ui.activity
 * @Description: (搜索联系人)
 */
public class SearchContactsActivity extends BaseActivity implements
		ResponeCallBack {

	/**
	 * Home taken from the launching intent's "home" extra. When it is null, tapping add sends
	 * nothing.
	 */
	private Home mHome;
	private ListView mListView;
	private ConstactsAdapter mAdapter;
	private View mFooterView;
	private TextView mNoSearchContacts;
	/**
	 * Last searched number. The invite request and the empty-result message use it, and a found
	 * user is given it as its phone.
	 */
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contacts_layout);
		mHome = (Home) getIntent().getSerializableExtra("home");
		init();
	}

	private void init() {
		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.search_contacts_bar_fragment);
		actionBarFragment.setLeftBtn(R.drawable.btn_back, "返回",
				new ActionBarFragment.IActionBarLeftOnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		final ClearEditText searchContactsEdit = (ClearEditText) findViewById(R.id.search_contacts);
		searchContactsEdit
				.setClearTextListener(new ClearEditText.IClearTextListener() {
					@Override
					public void onClear() {
						// Clearing the field hides the no-result footer, but any listed row stays
						// until the next search.
						mFooterView.setVisibility(View.GONE);
					}
				});
		final TextView btnSearch = (TextView) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = searchContactsEdit.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					Tools.showToast("请输入联系人手机号");
				} else {
					// mPhone is set before the request is sent, so the reply handler reads this
					// search's number; a second search started before the first reply overwrites
					// it.
					mPhone = phone;
					mFooterView.setVisibility(View.GONE);
					Tools.hideSystemSoftInputKeyboard(searchContactsEdit);
					SearchContactsRequest request = new SearchContactsRequest(
							phone);
					RequestApiData.getInstance().searchContacts(request,
							SearchContactsResponse.class,
							SearchContactsActivity.this);
				}
			}
		});

		searchContactsEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // A search starts on the keyboard's search action or on an Enter or D-pad center
                // key event. Returning false still lets the framework run its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    Tools.hideSystemSoftInputKeyboard(searchContactsEdit);
                    btnSearch.performClick();
                }

                return false;
            }
        });

		// The footer is inflated once and stays hidden except after a search that found nobody.
		mFooterView = View.inflate(mContext,
				R.layout.search_contacts_empty_layout, null);
		mFooterView.setVisibility(View.GONE);
		mNoSearchContacts = (TextView) mFooterView
				.findViewById(R.id.no_search_contacts);
		Button btnInviteDownload = (Button) mFooterView
				.findViewById(R.id.btn_invite_download_app);
		btnInviteDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite uses mPhone, the last number searched, not whatever is typed in the
				// field now.
				InviteDownloadRequest request = new InviteDownloadRequest(
						mPhone);
				RequestApiData.getInstance().inviteDownload(request,
						InviteDownloadResponse.class,
						SearchContactsActivity.this);
			}
		});

		RelativeLayout addContactLayout = (RelativeLayout) findViewById(R.id.add_contact_layout);
		addContactLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ContactListActivity.class);
				intent.putExtra("home", mHome);
				startActivity(intent);
			}
		});

		mListView = (ListView) findViewById(R.id.search_result_listview);
		mAdapter = new ConstactsAdapter();
		// The footer is added before setAdapter, which older Android releases require for
		// addFooterView to work.
		mListView.addFooterView(mFooterView);
		mListView.setFooterDividersEnabled(false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResponeStart(String apiName) {
		if ("searchContacts".equals(apiName)) {
			showLoadingDialog("正在搜索");
		} else if ("inviteDownload".equals(apiName)) {
			showLoadingDialog("正在邀请");
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {

	}

	@Override
	public void onSuccess(String apiName, Object object) {
		if ("searchContacts".equals(apiName)) {
			if (object instanceof SearchContactsResponse) {
				SearchContactsResponse response = (SearchContactsResponse) object;
				User user = response.getUser();
				// A found user replaces any earlier result and is given the searched phone, which
				// the add request later sends. addUser notifies the list itself.
				if (user != null) {
					if (mAdapter != null) {
						mAdapter.clear();
						user.setPhone(mPhone);
						mAdapter.addUser(user);
					}
				} else {
					// When there is no match, the rows are cleared and the list is notified so the
					// old row disappears, and the footer text is filled with the searched number.
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
					mNoSearchContacts.setText(getString(
							R.string.str_no_search_contacts, mPhone));
					mFooterView.setVisibility(View.VISIBLE);
				}
			}
		} else if ("inviteDownload".equals(apiName)) {
			if (object instanceof InviteDownloadResponse) {
				InviteDownloadResponse response = (InviteDownloadResponse) object;
				int state = response.getState();
				if (state == 1) {
					Tools.showToast("已成功邀请Ta");
				} else {
					Tools.showToast("邀请失败");
				}
			}
		}
		// The dialog is dismissed after every success reply, whatever the api name or state.
		dismissLoadingDialog();
	}

	@Override
	public void onFailure(String apiName, Throwable t, int errorNo,
			String strMsg) {
		Tools.showToast(strMsg);
		dismissLoadingDialog();
	}

	/**
	 * Holds at most one user in practice, since each search clears the list before adding. clear
	 * does not notify; its callers do.
	 */
	private class ConstactsAdapter extends BaseAdapter {

		private ArrayList<User> listUser = new ArrayList<User>();

		public void clear() {
			listUser.clear();
		}

		public void addUser(User user) {
			if (user != null) {
				listUser.add(user);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listUser.size();
		}

		@Override
		public User getItem(int position) {
			return listUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view creates a ViewHolder stored as its tag, and a recycled
			// view reuses the one it already has.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.search_contacts_list_item_layout, null);
				// the holder attaches itself to the view as its tag
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			User user = getItem(position);
			if (user != null) {
				// Text and image are reset first, so a recycled row never shows the previous
				// user's data when the new user has no name or image.
				holder.userName.setText("");
				holder.userImg.setImageDrawable(null);
				String name = user.getName();
				if (!StringUtils.isEmpty(name)) {
					holder.userName.setText(name);
				}

				Image image = user.getImage();
				if (image != null) {
					// 获取头像url
					String url = image.getThumbnailUrl();
					ImageView imageView = holder.userImg;
					// 获取图像的宽、高
					int width = imageView.getLayoutParams().width;
					int height = imageView.getLayoutParams().height;
					imageView.setTag(url);
					if (!StringUtils.isEmpty(url)) {
						BaseApplication.getInstance().getImageLoader().get(url,
								VolleyUtil.getImageListener(imageView), width,
								height, true);
					}
				}

				// A user already waiting for confirmation gets the hint and no add button.
				// Otherwise a new ClickAddContacts is bound for this user on each getView call.
				boolean isWaitConfirm = user.isWaitConfirm();
				if (!isWaitConfirm) {
					holder.btnAdd.setOnClickListener(new ClickAddContacts(user));
					holder.btnAdd.setVisibility(View.VISIBLE);
					holder.waitConfirmHint.setVisibility(View.GONE);
				} else {
					holder.btnAdd.setVisibility(View.GONE);
					holder.waitConfirmHint.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		class ViewHolder {

			private ImageView userImg;
			private TextView userName;
			private Button btnAdd;
			private TextView waitConfirmHint;

			public ViewHolder(View itemTemplateView) {
				userImg = (ImageView) itemTemplateView
						.findViewById(R.id.list_user_img);
				userName = (TextView) itemTemplateView
						.findViewById(R.id.list_user_name);
				btnAdd = (Button) itemTemplateView.findViewById(R.id.btn_add);
				waitConfirmHint = (TextView) itemTemplateView
						.findViewById(R.id.wait_confirm);
				itemTemplateView.setTag(this);
			}
		}
	}

	/**
	 * Click handler for one row that is also the response callback for its own addContacts
	 * request, so the reply updates the exact User it was created with.
	 */
	private class ClickAddContacts implements OnClickListener, ResponeCallBack {

		private User user;

		public ClickAddContacts(User user) {
			this.user = user;
		}

		@Override
		public void onClick(View v) {
			// The flag is checked again at click time, so a user already marked as waiting sends
			// no second request.
			boolean isWaitConfirm = user.isWaitConfirm();
			if (!isWaitConfirm) {
				// Without a home, no request is sent and no feedback is shown.
				if (mHome != null) {
					AddContactsRequest request = new AddContactsRequest(user.getPhone(),
							mHome.getId());
					RequestApiData.getInstance().addContacts(request,
							AddContactsResponse.class, this);
				}
			}
		}

		@Override
		public void onResponeStart(String apiName) {
			if ("addContacts".equals(apiName)) {
				showLoadingDialog("正在添加");
			}
		}

		@Override
		public void onLoading(String apiName, long count, long current) {

		}

		@Override
		public void onSuccess(String apiName, Object object) {
			if ("addContacts".equals(apiName)) {
				if (object instanceof AddContactsResponse) {
					AddContactsResponse response = (AddContactsResponse) object;
					int state = response.getState();
					// State 1 marks the user as waiting and redraws the list, so getView hides
					// that row's add button and shows the hint.
					if (state == 1) {
						this.user.setWaitConfirm(true);
						mAdapter.notifyDataSetChanged();
						Tools.showToast("添加成功");
					} else {
						Tools.showToast("添加失败");
					}
				}
			}
			dismissLoadingDialog();
		}

		/**
		 * A failure leaves the user not waiting, so the add button stays visible and another tap
		 * sends the request again.
		 */
		@Override
		public void onFailure(String apiName, Throwable t, int errorNo,
				String strMsg) {
			Tools.showToast(strMsg);
			dismissLoadingDialog();
		}

	}
}
