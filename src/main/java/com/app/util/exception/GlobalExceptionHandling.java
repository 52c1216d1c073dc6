/*
 * Process-wide crash hook. init installs the singleton as the default uncaught-exception handler
 * and remembers the previous one. On a crash it logs the exception, sets a crash flag and reports
 * the error. It then passes the exception to the previous handler, or ends the process itself.
 */
package com.app.util.exception;

import android.content.Context;

import com.app.BasePreferences;
import com.app.util.LogUtils;
import com.yy.analytics.UmsAgent;

/**
 * 全局未捕获异常处理：记录崩溃标记、上报统计，再交给原来的处理器
 */
public class GlobalExceptionHandling implements Thread.UncaughtExceptionHandler {

	private static GlobalExceptionHandling instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private GlobalExceptionHandling() {
	}

	public static synchronized GlobalExceptionHandling getInstance() {
		if (instance == null) {
			instance = new GlobalExceptionHandling();
		}
		return instance;
	}

	/**
	 * Must run before a crash can be handled here; mContext is the context used for the error
	 * report.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// 重复init时不能把自己当作原来的处理器
		if (handler != this) {
			mDefaultHandler = handler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			LogUtils.e(ex);
			// 下次打开时据此处理（HomeActivity/WelcomeActivity）
			BasePreferences.getInstance().setAppCrash(true);
			UmsAgent.reportError(mContext, ex);
		} catch (Throwable t) {
			// 记录失败不能掩盖原来的异常
			t.printStackTrace();
		}
		// Without a previous handler nothing else would end the process, so it kills itself.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
