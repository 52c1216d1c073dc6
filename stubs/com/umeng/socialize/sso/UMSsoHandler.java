// Stand-in for the Umeng social SDK (com.umeng.socialize.sso.UMSsoHandler): a platform's sign-in handler.
// The platform's app counts as installed when an account is signed in to it (UMServiceFactory.setAccount).
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {

	private final SHARE_MEDIA mPlatform;
	private final int mRequestCode;

	protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		mPlatform = platform;
		mRequestCode = requestCode;
	}

	public int getRequstCode() {
		return mRequestCode;
	}

	public boolean isClientInstalled() {
		return UMServiceFactory.hasAccount(mPlatform);
	}

	/** The stand-in signs in without opening the platform's app, so no screen answers here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}
}
