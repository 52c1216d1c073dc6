/*
 * Handles JPush broadcasts. Registration ids and connection changes are only logged. Custom
 * messages are parsed into PushMsg and shown as status-bar notifications. Received and opened
 * notifications are routed by two checks: whether the app is in the foreground and whether
 * TeamDetailActivity is on top. Routing starts WelcomeActivity, starts HomeActivity, or sends a
 * refresh broadcast to the open TeamDetailActivity. The type constants are shared by the push
 * payload, the switch statements, the notification id and the PendingIntent request code.
 */
package com.app.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.app.BaseApplication;
import com.app.R;
import com.app.model.ExtrasMsg;
import com.app.model.ImgMsg;
import com.app.model.Invite;
import com.app.model.PushMsg;
import com.app.model.SysMsg;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.TeamDetailActivity;
import com.app.ui.activity.WelcomeActivity;
import com.app.util.LogUtils;
import com.app.util.Tools;
import com.app.util.string.StringUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

public class JPushReceiver extends BroadcastReceiver {
	public static final String TAG = "JPush";

	/**
	 * Push type codes: 1 is an invite, 2 a system message and 3 an image message.
	 */
	public static final int NOTIFICATION_TYPE_INVITE = 1;
	public static final int NOTIFICATION_TYPE_SYSMSG = 2;
	public static final int NOTIFICATION_TYPE_IMGMSG = 3;

	/**
	 * Dispatches on the intent action; the extras bundle is read without a null check in most
	 * branches, so handled actions are expected to carry extras.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (LogUtils.DEBUG) {
			Log.d(TAG,
					"[MyReceiver] onReceive - " + intent.getAction()
							+ ", extras: " + printBundle(bundle));
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The registration id is read for logging only and is not stored here.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			if (LogUtils.DEBUG) {
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			if (LogUtils.DEBUG) {
				Log.d(TAG,
						"[MyReceiver] 接收到推送下来的自定义消息: "
								+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			}
			// The custom message payload becomes a notification in processCustomMessage.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			if (LogUtils.DEBUG) {
				Log.w(TAG, "[MyReceiver]" + intent.getAction()
						+ " connected state change to " + connected);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {

			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			if (LogUtils.DEBUG) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知消息: notificationId="
						+ notificationId);
			}

			// 位于TeamDetailActivity时发送广播刷新，并清除该通知
			if (isTeamDetailActivity()) {
				Intent intent2 = new Intent();
				intent2.setAction("com.yy.PUSH_IMG_MSG_ACTION ");
				context.sendBroadcast(intent2);
				JPushInterface.clearNotificationById(context, notificationId);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			String title = bundle
					.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (LogUtils.DEBUG) {
				Log.d(TAG, "[MyReceiver] 用户点击了通知消息: title=" + title
						+ ", content=" + content + ", extra=" + extra);
			}

			// Stays null unless the extra JSON parses; while it is null, nothing is started or
			// broadcast below.
			ExtrasMsg extrasMsg = null;

			try {
				// extra should be a JSON object with a numeric "type" and an "img" or "sys" JSON
				// string; invalid JSON throws here and leaves extrasMsg null.
				JSONObject jsonObj = new JSONObject(extra);
				if (LogUtils.DEBUG) {
					Log.d(TAG, "[MyReceiver] 用户点击了通知消息: jsonObj=" + jsonObj.toString());
				}
				if (jsonObj != null) {
					String img = jsonObj.optString("img");
					String sys = jsonObj.optString("sys");
					String type = jsonObj.optString("type");

					if (LogUtils.DEBUG) {
						Log.d(TAG, "[MyReceiver] 用户点击了通知消息: img=" + img + ", sys=" + sys);
					}
					// extrasMsg exists before the type is parsed, so a missing or non-numeric
					// "type" (optString gives "") makes Integer.valueOf throw; the catch then
					// skips the img/sys parsing, but the routing below still runs.
					extrasMsg = new ExtrasMsg();
					extrasMsg.setType(Integer.valueOf(type));
					// When both are present, "img" is used and "sys" is ignored; the object is
					// attached whatever the type says.
					if (!StringUtils.isEmpty(img)) {

						Gson gson = new Gson();
						ImgMsg imgMsg = gson.fromJson(img, ImgMsg.class);
						extrasMsg.setImg(imgMsg);
					} else if (!StringUtils.isEmpty(sys)) {
						Gson gson = new Gson();
						SysMsg sysMsg = gson.fromJson(sys, SysMsg.class);
						extrasMsg.setSys(sysMsg);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (extrasMsg != null) {
				Intent intent2 = new Intent();
				// App in the background: WelcomeActivity is started with CLEAR_TOP and CLEAR_TASK,
				// and setFlags replaces any earlier flags; NEW_TASK is added just before starting.
				if (!Tools.isRunningForeground()) {
					intent2.setClass(context, WelcomeActivity.class);

					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					// 判断当前activity是否是TeamDetailActivity
					if (isTeamDetailActivity()) {
						intent2.setAction("com.yy.PUSH_IMG_MSG_ACTION ");
					} else {
						intent2.setClass(context, HomeActivity.class);
					}
				}

				// Only types 3 and 2 attach a payload and a "from" tag; any other type, including
				// invites, sends the intent without extras.
				int type = extrasMsg.getType();
				if (type == NOTIFICATION_TYPE_IMGMSG) {
					intent2.putExtra("imgMsg", extrasMsg.getImg());
					intent2.putExtra("from", "MessageActivity_imgMsg");
				} else if (type == NOTIFICATION_TYPE_SYSMSG) {
					intent2.putExtra("sysMsg", extrasMsg.getSys());
					intent2.putExtra("from", "MessageActivity_sysMsg");
				}
				// The top activity is queried again here rather than reusing the earlier result;
				// true sends the intent as a broadcast, false starts it as an activity.
				if (isTeamDetailActivity()) {
					// 如果是位于TeamDetailActivity中，发送广播刷新消息
					context.sendBroadcast(intent2);
				} else {
					// Starting an activity from a receiver's non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				}
			}

		} else {
			// Any other action is only logged, and only in debug builds.
			if (LogUtils.DEBUG) {
				Log.d(TAG, "[MyReceiver] Unhandled intent - "
						+ intent.getAction());
			}
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds a debug dump with one line per key; the notification id is read as an int and the
		// connection flag as a boolean, and every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 解析自定义消息并显示通知
	private void processCustomMessage(Context context, Bundle bundle) {
		// Only a non-empty message is parsed; Gson maps the JSON to PushMsg, and any parse or
		// display error is printed and dropped.
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

		if (!StringUtils.isEmpty(message)) {
			try {
				Gson gson = new Gson();
				PushMsg pushMsg = gson.fromJson(message, PushMsg.class);
				if (pushMsg != null) {
					int type = pushMsg.getType();
					String title = pushMsg.getTitle();
					String text = pushMsg.getText();
					String time = pushMsg.getTime();
					int unreadNum = pushMsg.getUnreadNum();
					// A count of 0 leaves the application-wide unread number unchanged, so this
					// path never resets it to zero.
					if (unreadNum != 0) {
						BaseApplication.getInstance().setUnreadNum(unreadNum);
					}
					// Each known type passes its own payload; unknown types show no notification.
					switch (type) {
					case NOTIFICATION_TYPE_INVITE:
						showNotification(type, title, text, time,
								pushMsg.getInvite());
						break;
					case NOTIFICATION_TYPE_SYSMSG:
						showNotification(type, title, text, time,
								pushMsg.getSysMsg());
						break;
					case NOTIFICATION_TYPE_IMGMSG:
						showNotification(type, title, text, time,
								pushMsg.getImgMsg());
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds and posts one status-bar notification. Tapping it opens WelcomeActivity with
	 * CLEAR_TOP and CLEAR_TASK if the app is in the background, or HomeActivity with a push action
	 * if it is in the foreground, with the payload under a type-specific key. If object is not the
	 * class the type expects, the intent gets no target or extras, but the notification is still
	 * posted.
	 */
	@SuppressLint("InlinedApi")
	private void showNotification(int type, String title, String text,
			String time, Object object) {
		try {
			int iconResId = R.drawable.ic_launcher;
			// 创建通知
			Notification notification = new Notification();
			// 设置属性值
			Context context = BaseApplication.getInstance();
			Intent intent = new Intent();

			switch (type) {
			case NOTIFICATION_TYPE_INVITE:
				if (object instanceof Invite) {
					// 应用在后台
					if (!Tools.isRunningForeground()) {
						intent.setClass(context, WelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else {
						intent.setClass(context, HomeActivity.class);
						intent.setAction("com.yy.PUSH_ACTION ");
					}
					intent.putExtra("invite", (Invite) object);
					intent.putExtra("from", "VerifyInviteActivity");
				}
				break;

			case NOTIFICATION_TYPE_SYSMSG:
				if (object instanceof SysMsg) {
					// 应用在后台
					if (!Tools.isRunningForeground()) {
						intent.setClass(context, WelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else {
						intent.setClass(context, HomeActivity.class);
						intent.setAction("com.yy.PUSH_ACTION ");
					}
					intent.putExtra("sysMsg", (SysMsg) object);
					intent.putExtra("from", "MessageActivity_sysMsg");
				}
				break;
			case NOTIFICATION_TYPE_IMGMSG:
				if (object instanceof ImgMsg) {
					// 应用在后台
					if (!Tools.isRunningForeground()) {
						intent.setClass(context, WelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else {
						intent.setClass(context, HomeActivity.class);
						intent.setAction("com.yy.PUSH_ACTION ");
					}
					intent.putExtra("imgMsg", (ImgMsg) object);
					intent.putExtra("from", "MessageActivity_imgMsg");
				}
				break;
			default:
				break;

			}

			notification.icon = iconResId;// 设置图标
			// Empty text falls back to the app name; the text is read as HTML for both the ticker
			// and the body.
			if (StringUtils.isEmpty(text)) {
				text = context.getString(R.string.app_name);
			}

			notification.tickerText = Html.fromHtml(text);// 设置通知的滚动字幕

			notification.when = System.currentTimeMillis();// 设置产生通知的时间

			// to close it when it is clicked.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			PendingIntent contentIntent = null;

			// 点击通知时启动的PendingIntent
			contentIntent = PendingIntent.getActivity(context, type, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			//设置闹铃
			Tools.setAlarmParams(notification);
			NotificationManager mn = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notification.setLatestEventInfo(context, title,
					Html.fromHtml(text), contentIntent);

			// Using the type as the id means a new notification of one type replaces the one
			// already shown for that type.
			mn.notify(type, notification);// 在状态栏中显示通知
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 當前activity是否位於TeamDetailActivity
	 * 
	 * @return
	 */
	private static boolean isTeamDetailActivity() {
		// Reads the top activity of the most recent task and compares its full class name with
		// TeamDetailActivity; any exception, such as an empty task list, yields false.
		try {
			ActivityManager am = (ActivityManager) BaseApplication
					.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
			ComponentName cn = list.get(0).topActivity;
			String currentActivity = cn.getClassName();

			if (LogUtils.DEBUG) {
				LogUtils.e(TAG, "isTeamDetailActivity currentActivity "
						+ currentActivity + ", getSimpleName "
						+ TeamDetailActivity.class.getName());
			}
			if ((TeamDetailActivity.class.getName()).equals(currentActivity)) {
				return true;
			}
		} catch (Exception e) {
			if (LogUtils.DEBUG) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
