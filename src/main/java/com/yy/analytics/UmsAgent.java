/*
 * Static analytics recorder that turns page visits, leaves, custom events and crashes into
 * PostObjEvent records and hands them to PostEventController on a background HandlerThread. init
 * builds the upload URL and stores the app settings in preferences, and onEvent drops every event
 * while "ums_upload_url" is empty. Shared static state tracks the current and previous page, a
 * session id renewed on each return to the foreground, and the current and previous event times.
 * The background flag starts true, so the first onCome counts as entering the app. onLeave sets
 * the flag again only when the process has lost foreground importance or the exit is forced.
 */
package com.yy.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yy.analytics.common.CommonUtil;
import com.yy.analytics.common.JsonUtil;
import com.yy.analytics.common.UmsConstants;
import com.yy.analytics.controller.PostEventController;
import com.yy.analytics.objects.PostObjEvent;
import com.yy.analytics.objects.WebEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UmsAgent {
	/**
	 * Set by the constructor; events are saved on this handler's thread, so they are saved in the
	 * order they were posted.
	 */
	private static Handler handler;

	/**
	 * Built when the class loads, which starts the "UmsAgent" thread and sets handler before any
	 * static method can use it.
	 */
	private static UmsAgent umsAgentEntity = new UmsAgent();

	// 是否是后台
	private static boolean background = true;

	// 当前页面
	private static String currentPage = "";

	// 上一页
	private static String prePage = "";

	public static UmsAgent getUmsAgent() {
		return umsAgentEntity;
	}

	// 当前会话，每次回到前台时生成新的currentSession
	private static String currentSession = "";

	/**
	 * Time of the latest event; each event moves it into ptime before taking a new time.
	 */
	private static String currentTime = "";

	/**
	 * Time of the event before the latest one; it is empty for the first event.
	 */
	private static String ptime = "";

	/**
	 * Set when the app comes back to the front in onCome.
	 */
	private static String mid_time = "";

	/**
	 * Written by UmsActivity when its last started activity stops.
	 */
	private static String end_time = "";

	/**
	 * Replaced as a whole by addClientData and read only through getAddClientData.
	 */
	private static Map<String, String> addClientData = null;

	private UmsAgent() {
		HandlerThread localHandlerThread = new HandlerThread("UmsAgent");
		localHandlerThread.start();
		handler = new Handler(localHandlerThread.getLooper());
	}

	/**
	 * 初始化
	 */
	public static void init(Application application, String url, String appName,
			String versionName, String channel, boolean isopenLog) {
		// Clears the page so the first onCome records an empty previous page.
		setCurrentPage("");
		if (!TextUtils.isEmpty(url)) {
			// Example: url "/log" with appName "demo" gives "/log?app=demo&log_version=2.5", while
			// "/log?t=1" gives "/log?t=1&app=demo&log_version=2.5"; appName is appended without
			// encoding.
			StringBuilder builder = new StringBuilder();
			builder.append(url);
			// 采用url?t=12344&app=account_app&log_version=2.5的形式作为上报格式
			if (url.indexOf("?") >= 0) {
				builder.append("&");
			} else {
				builder.append("?");
			}
			builder.append("app=");
			builder.append(appName);
			builder.append("&");
			builder.append("log_version");
			builder.append("=");
			builder.append("2.5");

			// The debug flag and the app name are set only when a URL is given.
			UmsConstants.UMS_DEBUG = isopenLog;
			UmsConstants.setUmsAppName(appName);
			String mUrl = builder.toString();

			UmsConstants.setUmsUploadUrl(mUrl);

			if (application != null) {
				Context context = application.getApplicationContext();
				// 保存app和url到本地
				if (!TextUtils.isEmpty(appName)) {
					CommonUtil.setPrefString(context,
							"ums_app_name", appName);
				}
				// This stored URL is what onEvent checks before it records anything.
				CommonUtil.setPrefString(context,
						"ums_upload_url", mUrl);

				CommonUtil.setPrefString(context,
						"ums_app_version",
						versionName);
				CommonUtil.setPrefString(context,
						"ums_channel",
						channel);

				// 尚未激活时上报激活事件
				if (!CommonUtil.getPrefString(context,
						"ums_activation").equals("yes")) {
					// 刷新session
					setCurrentSession(Long.toString(System.currentTimeMillis()));
					// Flushed at once, and sent on every init while the stored "ums_activation"
					// value is not "yes"; this method never writes that value.
					onEvent(context, "a", "activation", null,
							true);
				}
			}

		} else {
			// A null application makes this throw, and the catch absorbs it.
			try {
				Toast.makeText(application.getApplicationContext(),
						"请先调用UmsAgent.init方法初始化配置",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the user fields in preferences; of these, only "ums_is_pay" is read in this class,
	 * and it goes into every event.
	 */
	public static void bindUserInfo(Application application,
			boolean isRegist, String reg_time, int gender, String user_id,
			int is_pay) {
		Context context = application.getApplicationContext();
		CommonUtil.setPrefBoolean(context, "ums_is_regist",
				isRegist);
		CommonUtil.setPrefString(context, "ums_reg_time",
				reg_time);
		CommonUtil.setPrefInt(context, "ums_gender",
				gender);
		CommonUtil.setPrefString(context, "ums_user_id",
				user_id);
		CommonUtil.setPrefInt(context, "ums_is_pay",
				is_pay);
	}

	public static void addClientData(Map<String, String> clientMap) {
		// A null or empty map keeps the previous data, and a non-empty map is copied so that later
		// changes by the caller do not show.
		if (clientMap != null && clientMap.size() > 0) {
			addClientData = new HashMap<String, String>();
			addClientData.putAll(clientMap);
		}
	}

	/**
	 * web页面事件入库
	 */
	public static void onWBtn(Application application, String jsonParams) {

		// A parse failure or a null result throws; the error is only logged, and only in debug
		// mode.
		try {
			WebEvent webEvent = JsonUtil.parseWebEvent(jsonParams);
			onEvent(application, webEvent.target, webEvent.infos);

		} catch (Exception e) {
			if (UmsConstants.UMS_DEBUG && e != null) {
				Log.e("UmsAgent", e.toString());
			}
		}
	}

	public static void onEvent(Application application, String target) {
		// Every public onEvent overload records type "a" without flushing.
		onEvent(application.getApplicationContext(), "a", target,
				null, false);
	}

	public static void onEvent(Application application, String target, String info) {
		Context context = application.getApplicationContext();
		// A single info is wrapped in a one-element list, even when it is null.
		List<String> infos = new ArrayList<String>();
		infos.add(info);
		onEvent(context, "a", target, infos, false);
	}

	public static void onEvent(Application application, String target,
			List<String> infos) {
		Context context = application.getApplicationContext();
		onEvent(context, "a", target, infos, false);
	}

	public static void onEvent(Application application, String target, Map<String, String> params){
		Context context = application.getApplicationContext();
		onEvent(context,"a",target,null,params,false);
	}

	private static void onEvent(final Context context, final String type,
			final String target, List<String> infos, boolean flush) {
		onEvent(context, type, target, infos, null, flush);
	}

	private static void onEvent(final Context context, final String type,
			final String target, List<String> infos, Map<String, String> map,boolean flush) {

		// 事件发生时的页面和上一页
		final String page = getCurrentPage();
		// Page and previous page are read on the caller's thread before posting, so the event
		// carries the pages current at the time of the call.
		final String from = getPrePage();
		Runnable r = new Runnable() {
			public void run() {
				if (handler == null) {
					HandlerThread localHandlerThread = new HandlerThread(
							"UmsAgent");
					localHandlerThread.start();
					handler = new Handler(localHandlerThread.getLooper());
				}
				// 检查app是否设置
				String upLoadUrl = CommonUtil.getPrefString(context,
						"ums_upload_url");
				// Without an upload URL the event is dropped and a toast asks for init.
				if (TextUtils.isEmpty(upLoadUrl)) {
					try {
						Toast.makeText(context,
								"请先调用UmsAgent.init方法初始化配置",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}

					return;
				} else {
					// Runs on the single handler thread, so each event's ptime is exactly the
					// currentTime of the event saved before it.
					setPtime(getCurrentTime());
					setCurrentTime(CommonUtil.getTime());

					PostObjEvent obj = new PostObjEvent(type, target, infos, map,
							CommonUtil.getPrefInt(context, 
									"ums_is_pay"),
							getCurrentTime(), getPtime());
					obj.page = page;
					obj.from = from;

					PostEventController.save(handler, context, obj,flush);
				}
			}
		};
		// Posts to the handler, so the caller returns before the event is saved.
		handler.post(r);
	}

	public static void onCome(Application application,Activity activity) {
		Context context = application.getApplicationContext();
		String toName = "";
		if (activity != null) {
			// A null activity gives the page name "activity_".
			toName = activity.getClass().getSimpleName();
		}
		onCome(context, "activity_" + toName);
	}

	public static void onCome(Application application,Fragment fragment) {
		Context context = application.getApplicationContext();
		String toName = "";
		if (fragment != null) {
			String className = fragment.getClass().getName();
			if (!TextUtils.isEmpty(className)) {
				// Example: "com.a.HomeFragment" gives "fragment_HomeFragment"; a nested class
				// keeps its "Outer$Inner" form, unlike getSimpleName.
				toName = className.substring(className.lastIndexOf(".") + 1,
						className.length());
			}
		}
		onCome(context, "fragment_" + toName);
	}

	/**
	 * Must move the current page into prePage before overwriting it, or the previous page would be
	 * lost.
	 */
	private static void onCome(Context context, String toName) {
		// 设置页面上一页
		UmsAgent.setPrePage(UmsAgent.getCurrentPage());
		// 设置当前页面
		UmsAgent.setCurrentPage(toName);

		if (UmsConstants.UMS_DEBUG) {
			Log.d("UmsAgent", "currentPage ========>>>>>> "
					+ UmsAgent.getCurrentPage());
		}

		String tempTag = "onCreate_come";
		// When the background flag was set, a new session starts, the tag becomes "come" and
		// mid_time is stamped; otherwise the tag is "onCreate_come", and neither event is flushed.
		if (isComeBack()) {
			// 第一次启动、或者从后台返回都属于进入到应用的情况
			// 刷新session
			setCurrentSession(Long.toString(System.currentTimeMillis()));
			// 这个地方是上报一次启动数据
			tempTag = "come";
			setMid_time(CommonUtil.getTime());
		}

		onEvent(context, "v", tempTag,null,false);
	}

	public static void onLeave(Application application) {
		onLeave(application.getApplicationContext(), false);
	}

	// 强制发送退出事件
	public static void onExit(Application application) {
		// Sends a leave even if the app already counts as background.
		onLeave(application.getApplicationContext(), true);
	}

	private static void onLeave(Context context, boolean force) {
		// 检测到app在后台运行，并且当前状态尚未被置为后台，则触发一次退出事件
		if (context != null
				&& (force || (!background && isRunningBackground(context)))) {
			// Set before the event is sent, so later non-forced calls report nothing until onCome
			// clears the flag again.
			background = true;
			onEvent(context, "v", "leave",null,true);
		}
	}

	// 各种错误发送时调用这个方法
	public static void reportError(Context context, Throwable ex) {
		final Writer info = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// 循环着把所有的异常信息写入writer中
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String result = info.toString();
		if (!TextUtils.isEmpty(result)) {
			// Gives a crash that happens before any page visit a session id.
			if (TextUtils.isEmpty(UmsAgent.getCurrentSession())) {
				// 以当前时间生成会话ID
				setCurrentSession(Long.toString(System.currentTimeMillis()));
			}
			// The whole trace text is sent as the event's single info entry.
			List<String> infos = new ArrayList<String>();
			infos.add(result);
			// 崩溃事件强制保存
			onEvent(context, "e", "crash", infos,true);
		}
	}

	// 判断是否是从后台折返回前台的
	private static boolean isComeBack() {
		if (background) {
			background = false;
			return true;
		} else {
			return false;
		}
	}

	// 判断app是否在后台运行
	private static boolean isRunningBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean inBackground = false; // 判断程序是否在后台运行
		if (am != null) {
			// 新系统的getRunningTasks只列出本应用的任务，所以看本进程的重要性
			List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				for (RunningAppProcessInfo process : processes) {
					if (process.pid == android.os.Process.myPid()) {
						inBackground = process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
			}
		}

		return inBackground;
	}

	public static String getCurrentPage() {
		return currentPage;
	}

	public static void setCurrentPage(String currentPage) {
		UmsAgent.currentPage = currentPage;
	}

	public static String getPrePage() {
		return prePage;
	}

	public static void setPrePage(String prePage) {
		UmsAgent.prePage = prePage;
	}

	public static String getCurrentSession() {
		return currentSession;
	}

	public static void setCurrentSession(String currentSession) {
		UmsAgent.currentSession = currentSession;
	}

	public static String getCurrentTime() {
		return currentTime;
	}

	public static void setCurrentTime(String currentTime) {
		UmsAgent.currentTime = currentTime;
	}

	public static String getPtime() {
		return ptime;
	}

	public static void setPtime(String ptime) {
		UmsAgent.ptime = ptime;
	}

	public static String getMid_time() {
		return mid_time;
	}

	public static void setMid_time(String mid_time) {
		UmsAgent.mid_time = mid_time;
	}

	public static String getEnd_time() {
		return end_time;
	}

	/**
	 * UmsActivity sets this when the app leaves the front and reads it back when the app returns.
	 */
	public static void setEnd_time(String end_time) {
		UmsAgent.end_time = end_time;
	}

	public static Map<String, String> getAddClientData() {
		return addClientData;
	}
}
