/*
 * Sends the named root activity an intent tagged with an exit extra, leaving that activity to read
 * it and close the application.
 */
package com.app.util;

import android.content.Context;
import android.content.Intent;

public class ExitUtils {

	private Context mContext;

	public static final String EXIT_FLAG = "exit_flag";

	public static final int EXIT_APPLICATION = 1;


	public ExitUtils(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 回到根Activity并通知其退出应用
	 * @param rootActivityName 根Activity的类名
	 */
	public void exit( String rootActivityName) {

		if(LogUtils.DEBUG) {
			LogUtils.e("ExitUtils发送统计日志. 退出根Activity名称："+rootActivityName);
		}

		Intent mIntent = new Intent();
		mIntent.setClassName(mContext, rootActivityName);
		// CLEAR_TOP drops the activities above the root; NEW_TASK lets a non-activity context
		// start it.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		//finish标记
		mIntent.putExtra(EXIT_FLAG, EXIT_APPLICATION);
		mContext.startActivity(mIntent);

		if(LogUtils.DEBUG) {
			LogUtils.e("完全退出应用");
		}
	}

}
