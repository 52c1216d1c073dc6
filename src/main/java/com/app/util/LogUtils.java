/*
 * Thin wrappers over android.util.Log that print only while the static DEBUG flag is true.
 * One-argument methods take the tag from the calling class's stack frame. Two-argument methods
 * take an explicit tag and pass the message through String.valueOf, so a null message prints as
 * "null".
 */
package com.app.util;

import android.util.Log;

import com.app.constants.ConfigConstants;

/**
 * 日志输出，DEBUG（Meta配置logFlag）为false时不输出
 */
public class LogUtils {

	/**
	 * 是否输出日志。
	 * 类初始化环：ConfigConstants -> Tools.getMetaBoolean -> (读取失败时) LogUtils.e。
	 * 若ConfigConstants先初始化，只有读取Meta失败时才会在其初始化过程中初始化本类，
	 * 此时读到的IS_LOG_DEBUG为默认值false，与读取失败的结果一致。
	 */
	public static boolean DEBUG = ConfigConstants.IS_LOG_DEBUG;

	public static void v(String msg) {
		if (DEBUG) Log.v(getTag(), msg);
	}

	public static void v(String tag, Object msg) {
		if (DEBUG) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (DEBUG) Log.d(getTag(), msg);
	}

	public static void d(String tag, Object msg) {
		if (DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		if (DEBUG) Log.i(getTag(), msg);
	}

	public static void i(String tag, Object msg) {
		if (DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (DEBUG) Log.w(getTag(), msg);
	}

	public static void e(String msg) {
		if (DEBUG) Log.e(getTag(), msg);
	}

	public static void e(String tag, Object msg) {
		if (DEBUG) Log.e(tag, String.valueOf(msg));
	}

	/**
	 * getMessage() can be null, and String.valueOf turns that into the text "null".
	 */
	public static void e(Throwable tr) {
		if (DEBUG) Log.e(getTag(), String.valueOf(tr.getMessage()), tr);
	}

	/**
	 * 调用者的类名作为Tag
	 */
	private static String getTag() {
		// Frame 0 is getTag and frame 1 the public LogUtils method, so frame 2 is its caller; this
		// holds only when getTag is called directly from those methods.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		// Keeps the simple name, so a.b.Foo becomes Foo; a name without a dot is kept whole
		// because lastIndexOf returns -1.
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
