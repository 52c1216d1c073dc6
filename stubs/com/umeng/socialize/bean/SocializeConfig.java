// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SocializeConfig): the shared configuration
// that holds the sign-in handlers by their request codes.
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private static final SocializeConfig sConfig = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> mSsoHandlers = new HashMap<Integer, UMSsoHandler>();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequstCode(), handler);
	}

	/** The handler registered for this request code, null for any other code. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
