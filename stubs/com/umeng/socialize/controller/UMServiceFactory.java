// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMServiceFactory): one shared sign-in
// service. It stands for the WeChat / QQ app on the phone: the account signed in there is the one that
// setAccount (stand-in only) gives; authorizing hands out its openid, and the profile is that account's.
package com.umeng.socialize.controller;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMServiceFactory {

	private static final int STATUS_OK = 200;
	private static final int STATUS_NO_OAUTH = -101;

	private static final Map<SHARE_MEDIA, Account> sAccounts = new EnumMap<SHARE_MEDIA, Account>(SHARE_MEDIA.class);
	private static final UMSocialService sService = new SocialService();

	public static UMSocialService getUMSocialService(String descriptor) {
		return sService;
	}

	/** Stand-in only: the account signed in to the platform's app; a null openid signs it out. */
	public static void setAccount(SHARE_MEDIA platform, String openid, String nickname, String imageUrl) {
		if (openid == null) {
			sAccounts.remove(platform);
		} else {
			sAccounts.put(platform, new Account(openid, nickname, imageUrl));
		}
	}

	/** Stand-in only: whether an account is signed in to the platform's app. */
	public static boolean hasAccount(SHARE_MEDIA platform) {
		return sAccounts.containsKey(platform);
	}

	private static class Account {
		final String openid;
		final String nickname;
		final String imageUrl;

		Account(String openid, String nickname, String imageUrl) {
			this.openid = openid;
			this.nickname = nickname;
			this.imageUrl = imageUrl;
		}
	}

	private static class SocialService implements UMSocialService {

		private final Map<SHARE_MEDIA, Account> mAuthorized = new EnumMap<SHARE_MEDIA, Account>(SHARE_MEDIA.class);
		private final SocializeEntity mEntity = new SocializeEntity();

		@Override
		public SocializeConfig getConfig() {
			return SocializeConfig.getSocializeConfig();
		}

		@Override
		public void doOauthVerify(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMAuthListener listener) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onStart(platform);
					Account account = sAccounts.get(platform);
					if (account == null) {
						listener.onError(new SocializeException("no " + platform + " account signed in"), platform);
						return;
					}
					mAuthorized.put(platform, account);
					Bundle value = new Bundle();
					value.putString("openid", account.openid);
					listener.onComplete(value, platform);
				}
			});
		}

		@Override
		public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMDataListener listener) {
			onMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					Account account = mAuthorized.get(platform);
					if (account == null) {
						listener.onComplete(STATUS_NO_OAUTH, null);
						return;
					}
					Map<String, Object> info = new HashMap<String, Object>();
					boolean wx = platform == SHARE_MEDIA.WEIXIN;
					if (account.nickname != null) {
						info.put(wx ? "nickname" : "screen_name", account.nickname);
					}
					if (account.imageUrl != null) {
						info.put(wx ? "headimgurl" : "profile_image_url", account.imageUrl);
					}
					listener.onComplete(STATUS_OK, info);
				}
			});
		}

		@Override
		public void deleteOauth(Context context, final SHARE_MEDIA platform,
				final SocializeListeners.SocializeClientListener listener) {
			mAuthorized.remove(platform);
			onMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					listener.onComplete(STATUS_OK, mEntity);
				}
			});
		}

		private static void onMainThread(Runnable r) {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
