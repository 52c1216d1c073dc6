/*
 * Base activity that reports page visits to UmsAgent and keeps, in UmsConstants, a shared count of
 * started activities. onStart increments the count and onStop decrements it. The count falls to
 * zero only when the last started activity stops, which is when the exit time is stamped, saved to
 * preferences under "ums_pre_time", and a leave is reported. onResume and onPause report each page
 * entry and exit when isTrace allows it. The count is written into the instance state so it can be
 * put back after the process is recreated.
 */
package com.yy.analytics;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.yy.analytics.common.CommonUtil;
import com.yy.analytics.common.UmsConstants;

import java.util.List;

/**
 * 自动生成Fragment或Activity的统计信息 Activity需继承此类
 */
public class UmsActivity extends FragmentActivity {

	/**
	 * Bundle key under which the started-activity count is saved and restored.
	 */
	private final String KEY_RUNBACKGOUNDFLAG = "runBackgoundFlag";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	// 杀掉进程以后通过saveInst
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stores the shared count, not a per-activity value, so the last saved activity's
			// bundle carries the count at that moment.
			outState.putInt(KEY_RUNBACKGOUNDFLAG, UmsConstants.getRunBackgoundFlag());
		}
	}

	// 杀掉进程以后通过savedInst
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
			// Android calls this after onStart, so the saved count replaces the value onStart just
			// produced.
			UmsConstants.setRunBackgoundFlag(savedInstanceState.getInt(KEY_RUNBACKGOUNDFLAG));
		}
	}

	/**
	 * 是否退出ums
	 */
	private boolean isUmsExit;

	/**
	 * Read by UmsFragment, which skips reporting its page while this returns true.
	 */
	public boolean isUmsExit() {
		return isUmsExit;
	}

	public void setUmsExit(boolean isUmsExit) {
		this.isUmsExit = isUmsExit;
	}

	@Override
	protected void onResume() {
		// Reported before super.onResume; UmsAgent records the page as "activity_" plus this
		// class's simple name.
		if (isTrace()) {
			UmsAgent.onCome(getApplication(),this);
		}
		super.onResume();
	}

	/**
	 * 是否跟踪该activity
	 */
	protected boolean isTrace() {
		// Subclasses return false to stop page enter and leave reports; the started-activity
		// counting in onStart and onStop still runs.
		return true;
	}

	@Override
	protected void onPause() {
		if (isTrace()) {
			UmsAgent.onLeave(getApplication());
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Example: when the app first comes to the front, the count goes from 0 to 1, which lets
		// the block below copy a recorded end_time into "ums_pre_time".
		UmsConstants.setRunBackgoundFlag(UmsConstants.getRunBackgoundFlag() + 1);

		if (UmsConstants.UMS_DEBUG) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = null;
			boolean inBackground = false;
			if (am != null) {
				List<RunningTaskInfo> tasks = am.getRunningTasks(1);
				if (tasks != null && !tasks.isEmpty()) {
					cn = tasks.get(0).topActivity;
					// The value is true when the top task belongs to another package, even though
					// the log labels it isRunningForeground.
					inBackground = !cn.getPackageName().equals(
							getApplicationContext().getPackageName());
				}
			}
			Log.e("UmsAgent", "onStart runBackgoundFlag = "
					+ UmsConstants.getRunBackgoundFlag() + ", isRunningForeground = "
					+ inBackground + ", isScreenOn = " + pm.isScreenOn()
					+ ", end_time = "
					+ UmsAgent.getEnd_time()
					+ ", PreTime = "
					+ CommonUtil.getPrefString(getApplicationContext(),
							"ums_pre_time"));
		}

		// runFlag 从0变为1时才赋值 防止初始化没有值
		if (UmsConstants.getRunBackgoundFlag() == 1
				&& !TextUtils.isEmpty(UmsAgent.getEnd_time())) {
			// 前一次退出程序时间
			CommonUtil.setPrefString(getApplicationContext(),
					"ums_pre_time", UmsAgent.getEnd_time());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must stay paired with the increment in onStart so that zero means no activity of the app
		// is started.
		UmsConstants.setRunBackgoundFlag(UmsConstants.getRunBackgoundFlag() - 1);

		if (UmsConstants.UMS_DEBUG) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			ActivityManager am = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = null;
			boolean inBackground = false;
			if (am != null) {
				List<RunningTaskInfo> tasks = am.getRunningTasks(1);
				if (tasks != null && !tasks.isEmpty()) {
					cn = tasks.get(0).topActivity;
					inBackground = !cn.getPackageName().equals(
							getApplicationContext().getPackageName());
				}
			}
			Log.e("UmsAgent", "onStop runBackgoundFlag = "
					+ UmsConstants.getRunBackgoundFlag() + ", isRunningForeground = "
					+ inBackground + ", isScreenOn = " + pm.isScreenOn()
					+ ", end_time = "
					+ UmsAgent.getEnd_time()
					+ ", PreTime = "
					+ CommonUtil.getPrefString(getApplicationContext(),
							"ums_pre_time"));
		}

		// runFlag为0标识应用已经退到后台
		if (UmsConstants.getRunBackgoundFlag() == 0) {
			// Stamped before it is saved, so the next 0-to-1 start in onStart writes this same
			// time into "ums_pre_time" again.
			UmsAgent.setEnd_time(CommonUtil.getTime());
			// 当前一次退出程序时间
			CommonUtil.setPrefString(getApplicationContext(),
					"ums_pre_time", UmsAgent.getEnd_time());
			// Sends a leave only if UmsAgent has not already marked the app as background and the
			// process has lost foreground importance.
			UmsAgent.onLeave(getApplication());
		}
	}

}
