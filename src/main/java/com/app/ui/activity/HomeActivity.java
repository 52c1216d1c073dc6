/*
 * Main screen that hosts TeamListFragment and ties together push notifications, the user header,
 * the unread-message badge, location and app exit. onCreate registers for EventBus events and a
 * broadcast receiver, routes any push data in the launching Intent, resumes JPush and queues an
 * alias message on mJPushHandler, then builds the header and requests one location fix. Push
 * Intents that arrive later, through the receiver or onNewIntent, go through the same pushFrom
 * routing keyed on the "from" extra. The alias result callback uploads the registration ID or
 * retries after a timeout, and onDestroy unregisters everything and drops pending alias retries.
 */
package com.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.api.RequestApiData;
import com.app.listener.EventUpdateMyInfo;
import com.app.listener.FragmentOnBackListener;
import com.app.listener.LocationUpdate;
import com.app.listener.RefreshTeamListEvent;
import com.app.model.Image;
import com.app.model.ImgMsg;
import com.app.model.User;
import com.app.model.request.UploadTokenRequest;
import com.app.model.response.UploadTokenResponse;
import com.app.ui.MediaPlayerActivity;
import com.app.ui.fragment.BaseFragment;
import com.app.ui.fragment.TeamListFragment;
import com.app.util.EventBusHelper;
import com.app.util.ExitUtils;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.image.VolleyUtil;
import com.app.util.net.NetworkUtils;
import com.app.util.string.StringUtils;
import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

/**
 * 主页面（动态列表）
 */
public class HomeActivity extends MediaPlayerActivity implements FragmentOnBackListener {
	/** 极光推送：设置别名消息 */
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * True for 2.5 seconds after the first back press; a second press inside that window exits.
	 */
	private boolean mIsPendingExit = false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Must match the action added to the filter in onCreate exactly, trailing space
			// included, so both strings change together.
			if ("com.yy.PUSH_ACTION ".equals(action)) {
				pushFrom(intent);
			} else if ("com.youyuan.CLOSE_HOME_ACTIVITY".equals(action)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		EventBusHelper.getDefault().register(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.yy.PUSH_ACTION ");
		intentFilter.addAction("com.youyuan.CLOSE_HOME_ACTIVITY");
		registerReceiver(mReceiver, intentFilter);
		pushFrom(getIntent());
		// Any exception here, such as from a missing current user, is ignored so that init and
		// refreshLocation still run.
		try {
			// 注册接收推送
			JPushInterface.resumePush(mContext);
			BaseApplication application = BaseApplication.getInstance();
			User user = application.getCurrentUser();
			// The alias is the current user's ID as a string; sending it through the Handler lets
			// a timeout retry reuse the same message type.
			mJPushHandler.sendMessage(mJPushHandler.obtainMessage(MSG_SET_ALIAS, String.valueOf(user.getId())));
		} catch (Exception ex) {
		}
		init();
		refreshLocation();
	}

	/**
	 * A missing or unknown "from" value does nothing.
	 */
	private void pushFrom(Intent pushIntent) {
		String from = pushIntent.getStringExtra("from");
		if ("VerifyInviteActivity".equals(from)) {
			Intent intent = new Intent(mContext, VerifyInviteActivity.class);
			intent.putExtra("invite", pushIntent.getSerializableExtra("invite"));
			startActivity(intent);
		} else if ("MessageActivity_imgMsg".equals(from)) {
			refreshUnreadNum();
			// The image message is stored on the application object; the Intent that opens
			// TeamDetailActivity carries no extras.
			ImgMsg imageMsg = (ImgMsg) pushIntent.getSerializableExtra("imgMsg");
			if (imageMsg != null) {
				BaseApplication.getInstance().setCurrImgMsg(imageMsg);
				Intent intent = new Intent(mContext, TeamDetailActivity.class);
				startActivity(intent);
			}
		} else if ("MessageActivity_sysMsg".equals(from)) {
			refreshUnreadNum();
			Intent intent = new Intent(mContext, MessageActivity.class);
			intent.putExtra("sysMsg", pushIntent.getSerializableExtra("sysMsg"));
			startActivity(intent);
		}
	}

	/**
	 * Also called again on EventUpdateMyInfo, so each call re-sets listeners, reloads the avatar
	 * and replaces the main fragment.
	 */
	private void init() {
		final BaseApplication application = BaseApplication.getInstance();

		// init msg
		ImageView btnMsg = (ImageView) findViewById(R.id.btn_msg);
		btnMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MessageActivity.class);
				startActivity(intent);
			}
		});
		refreshUnreadNum();

		// init User msg
		ImageView userImage = (ImageView) findViewById(R.id.user_img);
		userImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SettingActivity.class));
			}
		});
		User user = application.getCurrentUser();
		if (user != null) {
			String name = user.getName();
			if (!StringUtils.isEmpty(name)) {
				TextView userName = (TextView) findViewById(R.id.user_name);
				userName.setText(name);
			}
			Image image = user.getImage();
			if (image != null) {
				String url = image.getThumbnailUrl();
				// The avatar view's layout width and height are passed to the image loader along
				// with the URL.
				int width = userImage.getLayoutParams().width;
				int height = userImage.getLayoutParams().height;
				userImage.setTag(url);
				if (!StringUtils.isEmpty(url)) {
					BaseApplication.getInstance().getImageLoader()
							.get(url, VolleyUtil.getImageListener(userImage), width, height, true);
				}
			}
		}
		showMainFragment(TeamListFragment.class);
	}

	private void refreshUnreadNum() {
		BaseApplication application = BaseApplication.getInstance();
		TextView btnMsgNum = (TextView) findViewById(R.id.btn_msg_num);
		int unreadNum = application.getUnreadNum();
		ImageView btnMsg = (ImageView) findViewById(R.id.btn_msg);
		// The message button and its count are shown only when there are unread messages; with
		// zero, both are hidden.
		if (unreadNum > 0) {
			btnMsgNum.setText(String.valueOf(unreadNum));
			btnMsgNum.setVisibility(View.VISIBLE);
			btnMsg.setVisibility(View.VISIBLE);
		} else {
			btnMsgNum.setVisibility(View.GONE);
			btnMsg.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the given Fragment class by reflection, which needs a public no-argument constructor,
	 * and replaces whatever main_layout holds; commitAllowingStateLoss lets this run even after
	 * state has been saved.
	 */
	public void showMainFragment(Class clz) {// refresh main
		Fragment fragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		try {
			fragment = (Fragment) Class.forName(clz.getName()).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		trans.replace(R.id.main_layout, fragment);
		try {
			trans.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void createHome() {
		startActivity(new Intent(mContext, CreateHomeActivity.class));
	}

	/**
	 * The team list is refreshed by building a new TeamListFragment, not by updating the existing
	 * one.
	 */
	public void onEventMainThread(RefreshTeamListEvent event) {
		showMainFragment(TeamListFragment.class);
	}

	public void onEventMainThread(EventUpdateMyInfo event) {
		init();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy, which in MediaPlayerActivity abandons audio focus
		// and releases the player; removing MSG_SET_ALIAS drops any pending 60-second retry.
		EventBusHelper.getDefault().unregister(this);
		mJPushHandler.removeMessages(MSG_SET_ALIAS);
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
				// Set to null so a second unregister is never attempted.
				mReceiver = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onDestroy();
	}

	/** 双击退出 */
	@Override
	public void onBackPressed() {

		// A fragment registered through setOnBackFragment takes over back handling entirely, so
		// the double-press exit is skipped while one is set.
		if (mOnBackFragment != null) {
			mOnBackFragment.onBackPressed();
		} else {
			showExitToast();
		}
	}

	public void showExitToast() {
		if (mIsPendingExit) {
			// A second press inside the window hands the exit to ExitUtils with this activity's
			// name.
			ExitUtils exitUtils = new ExitUtils(mContext);
			exitUtils.exit(getLocalClassName());
		} else {
			mIsPendingExit = true;
			Tools.showToast("再按一次后退键退出应用", Toast.LENGTH_LONG);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsPendingExit = false;
				}
			}, 2500);
		}
	}

	@Override
	protected void onNewIntent(Intent i) {
		// exit_flag defaults to 0 when absent, which leads to the crash check and then push
		// routing.
		int flag = i.getIntExtra("exit_flag", 0);
		if (LogUtils.DEBUG) {
			LogUtils.e("onNewIntent退出应用" + flag);
		}
		if (flag == ExitUtils.EXIT_APPLICATION) {
			setExit(true);
			exit();
		} else {
			BasePreferences pref = BasePreferences.getInstance();
			// A recorded crash flag is cleared and the app exits instead of routing the Intent;
			// this path returns before super.onNewIntent.
			if (pref.isAppCrash()) {
				pref.setAppCrash(false);
				setExit(true);
				exit();
				return;
			} else {
				pushFrom(i);
			}
		}
		super.onNewIntent(i);
	}

	private void exit() {
		RequestApiData.getInstance().cancelAllTask();
		clearCurrentMember();
		MobclickAgent.onKillProcess(BaseApplication.getInstance());
		finish();
		// The process is killed outright only on API level 8 and below; newer versions only finish
		// this activity.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/** 更新 位置信息 */
	public void refreshLocation() {
		final BaseApplication application = BaseApplication.getInstance();
		application.attachLocationUpdate(new LocationUpdate() {
			@Override
			public void update(BDLocation location) {
				stopLocation();
				BasePreferences preferences = BasePreferences.getInstance();

				// A null location or location type 602 falls back to 0, and only positive values
				// are written, so in those cases the stored coordinates stay unchanged.
				float lat = (float) ((location != null && location.getLocType() != 602) ? location
						.getLatitude() : 0);
				float lng = (float) ((location != null && location.getLocType() != 602) ? location
						.getLongitude() : 0);
						if (lat > 0) {
							preferences.setLatitude(lat);
						}
						if (lng > 0) {
							preferences.setLongitude(lng);
						}
						// Detaching after the first update, with stopLocation called first, makes
						// this a one-shot fix.
						application.detachLocationUpdate(this);
			}
		});
		startLocation();
	}

	/**
	 * Set by fragments through FragmentOnBackListener; null sends back presses to the exit toast.
	 */
	private BaseFragment mOnBackFragment;

	@Override
	public void setOnBackFragment(BaseFragment fragment) {
		mOnBackFragment = fragment;
	}

	// ********************* 极光推送 设置别名及结果返回 **************************************
	private final Handler mJPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				if (LogUtils.DEBUG) {
					LogUtils.e("JPush", "设置极光推送别名:" + (String) msg.obj);
				}
				// Tags are passed as null, and the result arrives in mTagsCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mTagsCallback);
				break;
			default:
			}
		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Code 0 is success: the JPush registration ID is uploaded with a null callback, so
			// the upload's result is not handled here.
			case 0:
				if (LogUtils.DEBUG) {
					LogUtils.e("JPush", "设置极光推送别名成功：" + alias + ", " + JPushInterface.getRegistrationID(mContext));
				}
				UploadTokenRequest request = new UploadTokenRequest(JPushInterface.getRegistrationID(mContext));
				RequestApiData.getInstance().uploadToken(request, UploadTokenResponse.class, null);
				break;
			// 6002 is handled as a timeout; it is retried after 60 seconds only when the network
			// is connected, otherwise the alias is not set again.
			case 6002:
				if (LogUtils.DEBUG) {
					LogUtils.e("JPush", "设置极光推送别名超时，60s后重试");
				}
				NetworkUtils networkUtils = new NetworkUtils(mContext);
				if (networkUtils.isNetworkConnected()) {
					mJPushHandler.sendMessageDelayed(mJPushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					if (LogUtils.DEBUG) {
						LogUtils.e("JPush", "设置极光推送别名，网络不可用");
					}
				}
				break;
			default:
				if (LogUtils.DEBUG) {
					LogUtils.e("JPush", "设置极光推送别名，Failed with errorCode = " + code);
				}
				break;
			}
		}

	};

}
