/*
 * Base class for screens that adds shared helpers on top of UmsActivity: one reusable loading
 * dialog, picture and notification dialogs shown through the support fragment manager, QQ and
 * WeChat login setup, access to the application's current user and location client, drawable
 * release, and forced re-login. While a screen is resumed it listens for the reset-login
 * broadcast. When that broadcast arrives, restartLogin clears the stored user and cookies, opens
 * LoginActivity, broadcasts the close-home action and finishes. Subclasses must call super in
 * onCreate, onResume, onPause and onDestroy, or mContext, the receiver and the dialog are not
 * handled.
 */
package com.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.constants.Constants;
import com.app.model.DialogModel;
import com.app.ui.activity.LoginActivity;
import com.app.widget.CannotRecycledImageView;
import com.app.widget.InsertPictureDialog;
import com.app.widget.LoadingDialog;
import com.app.widget.NotificationDialog;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.yy.analytics.UmsActivity;

/**
 * 所有Activity的基类：加载框、选图框、提示框、第三方登录配置、当前用户、定位，以及登录失效后重新登录
 */
public class BaseActivity extends UmsActivity {

	/** QQ互联、微信开放平台申请的应用ID和密钥（发布前填入本应用的值） */
	private static final String QQ_APP_ID = "qq_app_id";
	private static final String QQ_APP_KEY = "qq_app_key";
	private static final String WX_APP_ID = "wx_app_id";
	private static final String WX_APP_SECRET = "wx_app_secret";

	/**
	 * Set to this activity in onCreate; restartLogin and subclasses use it as the Intent and
	 * adapter context.
	 */
	protected Context mContext;
	/**
	 * Created by the first showLoadingDialog call and null before that.
	 */
	private LoadingDialog mLoadingDialog;

	/** 服务器要求重新登录（errcode 201）时，由RequestApiData发出 */
	private BroadcastReceiver mResetLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the re-login when this screen is already finishing, so a closing screen does
			// not start LoginActivity a second time.
			if (!isFinishing()) {
				restartLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, so subclasses can use mContext as soon as their super.onCreate call returns.
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so only the screen in the foreground
		// reacts to the reset-login broadcast.
		registerReceiver(mResetLoginReceiver, new IntentFilter(Constants.RECEIVER_RESET_LOGIN));
	}

	@Override
	protected void onPause() {
		// Must stay paired with the register in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mResetLoginReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still showing before the window goes away, so it is not
		// left attached to a destroyed activity.
		dismissLoadingDialog();
		super.onDestroy();
	}

	/**
	 * 显示加载框，已显示时只更新文字
	 */
	public void showLoadingDialog(String msg) {
		// Created on first use and then reused, so repeated calls share one dialog; the message is
		// updated on every call.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this);
		}
		mLoadingDialog.setMessage(msg);
		// Shown only if it is not already visible and the screen is not finishing; a call while it
		// is visible only changes the text.
		if (!mLoadingDialog.isShowing() && !isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Returns null until showLoadingDialog has been called once.
	 */
	public LoadingDialog getLoadingDialog() {
		return mLoadingDialog;
	}

	/**
	 * 拍照或选图，最多选maxCount张
	 */
	public void showInsertPictureDialog(int maxCount, InsertPictureDialog.InsertionPictureOnFinishListener listener) {
		InsertPictureDialog dialog = InsertPictureDialog.newInstance(maxCount);
		dialog.setInsertionPictureOnFinishListener(listener);
		// Shown through the support fragment manager under the tag insertPictureDialog.
		dialog.show(getSupportFragmentManager(), "insertPictureDialog");
	}

	/**
	 * 拍照或选一张图
	 */
	public void showInsertPictureDialog(InsertPictureDialog.InsertionPictureOnFinishListener listener) {
		showInsertPictureDialog(1, listener);
	}

	public void showNotificationDialog(DialogModel model, NotificationDialog.IOnClikDialogButtonListener listener) {
		NotificationDialog dialog = NotificationDialog.newInstance(model);
		// The button labels come from the model itself, so a model with a null list passes null on
		// to the dialog.
		dialog.setListButtonText(model.getListButtonText(), listener);
		dialog.show(getSupportFragmentManager(), "notificationDialog");
	}

	/**
	 * 配置QQ、微信登录，返回友盟社会化服务
	 */
	public UMSocialService configPlatforms() {
		// Each call registers the QQ and WeChat handlers again with the same ids and returns the
		// service obtained under the descriptor com.umeng.login.
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.login");
		new UMQQSsoHandler(this, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		new UMWXHandler(this, WX_APP_ID, WX_APP_SECRET).addToSocialSDK();
		return service;
	}

	/**
	 * 是否有已登录的用户
	 */
	public boolean isCheckCurrentUser() {
		return BaseApplication.getInstance().getCurrentUser() != null;
	}

	/**
	 * 清除当前用户及其会话Cookie（保留设备Cookie），下次启动需重新登录
	 */
	public void clearCurrentMember() {
		BaseApplication application = BaseApplication.getInstance();
		// Clears the in-memory user, team list and current image post before the stored cookies,
		// so no cached data for the old account is left.
		application.setCurrentUser(null);
		application.setListTeam(null);
		application.setCurrImgMsg(null);
		BasePreferences pref = BasePreferences.getInstance();
		// Both cookies are reset to empty strings rather than removed.
		pref.setUidCookie("");
		pref.setJsessionCookie("");
	}

	public void setExit(boolean isExit) {
		// Passes the flag straight to UmsActivity.setUmsExit.
		setUmsExit(isExit);
	}

	public void startLocation() {
		BaseApplication.getInstance().getLocationClient().start();
	}

	public void stopLocation() {
		BaseApplication.getInstance().getLocationClient().stop();
	}

	/**
	 * 释放View树上的图片（CannotRecycledImageView除外）后回收内存
	 */
	public void destroyViewGroupAndGC(ViewGroup viewGroup) {
		if (viewGroup != null) {
			releaseDrawables(viewGroup);
			// System.gc() only requests a collection; the drawables just unlinked can be collected
			// only if nothing else still holds them.
			System.gc();
		}
	}

	private void releaseDrawables(View view) {
		// A CannotRecycledImageView keeps both its background and its image, because this check
		// runs before anything is cleared.
		if (view instanceof CannotRecycledImageView) {
			return;
		}
		// Every other view loses its background, and an ImageView also loses its image drawable.
		view.setBackgroundDrawable(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recurses into each child, so the whole subtree below viewGroup is released and only
			// CannotRecycledImageView nodes are skipped.
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseDrawables(group.getChildAt(i));
			}
		}
	}

	/**
	 * 登录失效：清除当前用户，回到登录页
	 */
	public void restartLogin() {
		clearCurrentMember();
		Intent intent = new Intent(mContext, LoginActivity.class);
		// CLEAR_TOP with NEW_TASK brings up LoginActivity and, if it is already in the task,
		// clears the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Broadcast so that listeners for the close-home action can react; this screen then
		// finishes itself.
		sendBroadcast(new Intent(Constants.RECEIVER_CLOSE_HOME_ACTIVITY_ACTION));
		finish();
	}
}
