// Stand-in for the Umeng social SDK (com.umeng.socialize.weixin.view.WXCallbackActivity): the screen the
// WeChat app answers to. No WeChat app talks to the stand-in, so it has nothing to hand on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
