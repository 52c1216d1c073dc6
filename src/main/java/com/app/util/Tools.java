/*
 * Static helpers for an Android app that reach the application context through
 * BaseApplication.getInstance(). They cover toasts, px/dp/sp conversion, random picks, screen and
 * status bar measurement, phone-number checks, manifest meta-data, launcher shortcuts with an
 * unread badge, notification sound and vibration rules, a hashed device ID, reflection-based
 * property copying and small formatting helpers. Shared static state is the click timestamp, the
 * last vibrator, and the launcher authority and favorites URI, which are filled lazily on first
 * use and reused afterward. A badge update goes through the launcher URI, then the shortcut row
 * id, badge drawing, rescaling and PNG encoding, and finally a row update.
 */
package com.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.R;
import com.app.model.Image;
import com.app.model.User;
import com.app.util.file.FileUtils;
import com.app.util.string.StringUtils;
import com.app.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class Tools {
	/**
	 * Time in milliseconds of the last click accepted by isFastDoubleClick. It starts at 0, so the
	 * first call is always accepted, and every caller in the process shares it.
	 */
	private static long lastClickTime;
	/**
	 * Kept so that the next Vibrate call can cancel a vibration that is still running before it
	 * starts a new one.
	 */
	private static Vibrator vibrator;

	public static void showToast(String msg){
		// Through the final overload, null or empty text shows nothing.
		showToast(msg, Toast.LENGTH_SHORT);
	}
	/**
	 * 显示toast
	 */
	public static void showToast(int resId){
		showToast(resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(int resId, int duration) {
		// The resource id is resolved against the application context, so a toast can be shown
		// from code that holds no activity.
		Context context = BaseApplication.getInstance();
		showToast(context.getString(resId), duration);
	}

	public static void showToast(String content, int duration) {
		// Only non-empty text is shown. Any exception, including OutOfMemoryError, is printed and
		// swallowed, so a toast can never break its caller. Toast here is the app's own widget
		// class.
		if (!StringUtils.isEmpty(content)) {
			try {
				Toast.makeText(BaseApplication.getInstance(), content,
						duration).show();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(float pxValue) {
		Context context = BaseApplication.getInstance();
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer: at density
		// 2.0, 15px becomes 7.5 + 0.5 = 8dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(float dipValue) {
		Context context = BaseApplication.getInstance();
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 3.3dp at density 1.5 gives 4.95 + 0.5 = 5.45,
		// which truncates to 5px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2sp(float fontScale) {
		Context context = BaseApplication.getInstance();
		// The argument is treated as a pixel size. scaledDensity includes the user's font scale,
		// so the result follows the system text size setting.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fontScale / scale + 0.5f);
	}

	public static int sp2px(float dipValue) {
		Context context = BaseApplication.getInstance();
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// The argument is treated as an sp size and multiplied by scaledDensity, then rounded the
		// same way as dp2px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 获取一个从min到maxNum之间的数字
	 */
	public static int getRandomInt(int min , int maxNum){
		// Builds a list of every integer in the inclusive range and then picks one, so memory
		// grows with the width of the range: min 3 and max 5 give [3, 4, 5]. If min is greater
		// than maxNum, the list is empty and getRandom throws.
		List<Integer> readomWords = new ArrayList<Integer>();

		for(int i = min; i <= maxNum; i++){
			readomWords.add(i);
		}
		return getRandom(readomWords);
	}

	//随机显示不同元素 
	public static <T> T getRandom(List<T> readomWords){ 
		// Math.random() is in [0, 1), so truncation gives an index from 0 to size-1. An empty list
		// gives index 0, and get throws IndexOutOfBoundsException.
		int idx = (int) (Math.random()*readomWords.size()); 
		return readomWords.get(idx); 
	}

	public static <T> List<T> getRandom(List<T> readomWords , int size) {
		ArrayList<T> result = new ArrayList<T>();
		// Picks are made from a copy, so the caller's list is never changed.
		ArrayList<T> copyWords = new ArrayList<T>();
		for (T item : readomWords) {
			copyWords.add(item);
		}
		for (int i = 0; i< size; i++) {
			T item = getRandom(copyWords);
			result.add(item);
			// Removing each pick means the same element is not chosen twice. remove(Object) drops
			// the first equal element, so equal duplicates in the input can still both appear. A
			// size larger than the list empties the copy and then throws.
			copyWords.remove(item);
		}
		return result;
	}

	public static int getStatusBarH(Activity activity) {
		Rect frame = new Rect();
		// The top of the window's visible display frame is used as the status bar height. This is
		// only meaningful once the window is attached and laid out.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Uses reflection to read the status_bar_height resource id from the framework's
			// internal dimen class, then converts it to pixels. Any failure along the way leaves
			// the result at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	//获取屏幕高度减去状态栏和标题栏后的高度
	public static int getWindowContentViewHeight(Activity context, boolean isHasTitleBar) {
		Rect rect= new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// The top of the visible frame is the status bar height. The content view's top, minus
		// that, is the title bar height, which is only counted when isHasTitleBar is true.
		int statusBarHeight = rect.top;
		int contentViewTop = context.getWindow().findViewById(android.R.id.content).getTop();
		//获得标题栏高度
		int titleBarHeight = 0;
		if (isHasTitleBar) {
			titleBarHeight = contentViewTop - statusBarHeight;
		}
		// Example: frame top 50 and content top 146 with a title bar give 50 + 96 = 146 to
		// subtract from the screen height.
		statusBarHeight += titleBarHeight;

		// A total of zero or less, for example before layout, returns 0 instead of the full screen
		// height.
		if(statusBarHeight<=0){
			return 0;
		}

		DisplayMetrics metric = new DisplayMetrics();
		Display display = context.getWindowManager().getDefaultDisplay();
		display.getMetrics(metric);
		return getDisplayScreenHeight(metric, display) - statusBarHeight;
	}

	private static int getDisplayScreenHeight(DisplayMetrics metrics, Display display) {
		// API level 13 reads the hidden getRealHeight method through reflection, later levels read
		// getRawHeight, and earlier levels use metrics.heightPixels. A failed reflective call also
		// falls back to heightPixels.
		int displayScreenHeight;
		// include navigation bar
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			// includes window decorations (statusbar bar/menu bar)
			try {
				Method mGetRawH = display.getClass().getMethod("getRealHeight");
				displayScreenHeight = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				displayScreenHeight = metrics.heightPixels;
				e.printStackTrace();
			}
			return displayScreenHeight;
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method getRawHeight = display.getClass().getMethod("getRawHeight");
				displayScreenHeight = (Integer) getRawHeight.invoke(display);

			} catch (Exception e) {
				displayScreenHeight = metrics.heightPixels;
				e.printStackTrace();

			}
			return displayScreenHeight;
		}
		displayScreenHeight = metrics.heightPixels;
		// not include navigation Bar
		return displayScreenHeight;
	}

	/**
	 * Allowed three-digit leading segments for patternPhoneNumber. A valid number is one of these
	 * followed by exactly eight digits, eleven characters in all.
	 */
	private static final String[] PHONENUMBER_PREFIX = {
			"130",  "131",  "132", "145", "155", "156", "185", "186",
			"134",  "135",  "136", "137", "138", "139", "147", "150", "151", "152", "157", "158","159", "182", "183", "187", "188", 
			"133", "153", "189", "180"};

	/**
	 * 获取短信中心号码。
	 *
	 */
	public static  String getSmsCenterAddress(){
		// Queries the SMS content provider for rows whose service_center is not the literal text
		// "null". It stops at the first row with a non-null value, closes the cursor and runs the
		// value through patternPhoneNumber. Any exception, or no such row, yields "".
		Context context = BaseApplication.getInstance();
		try {
			Uri uriAllSms=Uri.parse("content://sms/");
			ContentResolver mContentResolver= context.getContentResolver();
			Cursor cur = mContentResolver.query(uriAllSms, new String[] { "date", "address","service_center","body" }, "service_center != ?", new String[] { "null" }, null);
			String smsAddress="";
			if(cur!=null&&cur.moveToFirst()){
				int nameColumn = cur.getColumnIndex("service_center");
				do{
					// The loop ends as soon as a non-null centre is read or the rows run out. If
					// every value is null, smsAddress is null and the validator returns "".
					smsAddress =cur.getString(nameColumn);
				}while(smsAddress==null&&cur.moveToNext());  
			}	
			try {
				if(cur!=null){
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return patternPhoneNumber(smsAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String getPhoneNumber() {
		String phone = "";
		try {
			Context context = BaseApplication.getInstance();
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null, and patternPhoneNumber turns that into "".
			String number = telephonyManager.getLine1Number();
			phone = patternPhoneNumber(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone;
	}

	/**
	 * 
	 * 检验电话号码是否以130，131，132，...,186等号码段开头
	 * 
	 * @param number
	 * @return
	 */
	static private String patternPhoneNumber(String number) {
		// Validates a number against PHONENUMBER_PREFIX. Null input, input shorter than 11
		// characters, or no matching prefix all return "".
		int len = PHONENUMBER_PREFIX.length;
		if (number != null) {
			if(number.length() < 11){
				return "";
			}
			// Only the last 11 characters are kept, which strips a country code: "+8613812345678"
			// becomes "13812345678", matches "138\d{8}" and is returned.
			number = number.substring(number.length() - 11);
			for (int i = 0; i < len; i++) {
				// A new pattern is compiled for every prefix on every call.
				Pattern p = Pattern.compile(PHONENUMBER_PREFIX[i] + "\\d{8}");
				if (p.matcher(number).matches()) {
					return number;
				}
			}
		}
		return "";
	}

	public static String getMeta(String name) {
		// Reads a manifest meta-data entry by name and returns its toString(). A missing key or
		// null value gives "", and a failed package lookup is logged and gives "".
		Context context = BaseApplication.getInstance();
		String value = "";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object metaValue = ai.metaData.get(name);
			if (metaValue != null) {
				value = metaValue.toString();
			}
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return value;
	}

	public static Boolean getMetaBoolean(String name) {
		Context context = BaseApplication.getInstance();
		Boolean value = false;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false for a missing key or a value of another type.
			value = ai.metaData.getBoolean(name);
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return value;
	}

	public static int getMetaInt(String name) {
		Context context = BaseApplication.getInstance();
		int value = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key or a value of another type.
			value = ai.metaData.getInt(name);
		} catch (NameNotFoundException e) {
			LogUtils.e(e);
		}
		return value;
	}


	public static boolean isIntentSafe(Activity activity, Intent intent) {
		// True when at least one activity resolves the intent, so startActivity will find a
		// handler.
		PackageManager packageManager = activity.getPackageManager();
		List<ResolveInfo> activities = packageManager
				.queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}


	/**
	 * 判断程序是否在前台：比较topActivity的包名和当前的包名即可。
	 */
	public static boolean isRunningForeground(){
		// Checks whether this app's package owns the top activity of the most recent task. The
		// stored preference flag is the fallback when another package is on top or the task list
		// is empty.
		Context context = BaseApplication.getInstance();
		String packageName = context.getPackageName();
		android.app.ActivityManager activityManager = ((android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
		// Only one task is requested: the most recent one.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		BasePreferences pref = BasePreferences.getInstance();
		if(LogUtils.DEBUG){
			LogUtils.d("isRunningForeground："+tasksInfo);
			if(tasksInfo!=null)LogUtils.d("isRunningForeground size："+tasksInfo.size());
			LogUtils.d("isRunningForeground isRunningForeground："+pref.isRunningForeground());
		}
		if(tasksInfo.size()>0){
			if(LogUtils.DEBUG){
				LogUtils.d("isRunningForeground packageName："+packageName);
				LogUtils.d("isRunningForeground topActivity："+tasksInfo.get(0).topActivity.getPackageName());
			}
			if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
				return true;
			}else{
				if(pref.isRunningForeground()){
					return true;
				}
			}
		}else{
			if(pref.isRunningForeground()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Broadcast action that launchers use to install a shortcut.
	 */
	private static final String SHORTCUT_ADD_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Permission used by getAuthorityFromPermission to find the launcher's favorites provider.
	 */
	private static final String READ_SETTINGS_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";

	/**
	 * Cached favorites URI. It stays null, and is looked up again on each call, until a provider
	 * authority is found.
	 */
	private static Uri launcherUri = null;
	private static Uri getLauncherUriInstance(){
		if(launcherUri == null){
			String mAuthority = getAuthorityFromPermission(READ_SETTINGS_PERMISSION);
			if(LogUtils.DEBUG)LogUtils.e("=======getLauncherUriInstance====authority====>" + mAuthority);
			if (mAuthority != null) {
				// Targets the favorites table. notify=true is part of the query string sent with
				// every use.
				launcherUri = Uri.parse("content://" + mAuthority + "/favorites?notify=true");
			}
		}
		return launcherUri;
	}

	public static void addShortCut(Activity context){
		// Asks the launcher through a broadcast to add a shortcut. If the app label lookup fails,
		// the name extra is null.
		Intent shortCutIntent = new Intent(SHORTCUT_ADD_ACTION);
		String appName = null;
		try {
			appName = obtatinAppName();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// duplicate=false asks the launcher not to add a second shortcut with the same name.
		shortCutIntent.putExtra("duplicate",false);
		// The shortcut launches the passed activity's own component as a MAIN/LAUNCHER intent.
		String appClass = context.getComponentName().getClassName();
		ComponentName comp = new ComponentName(context.getPackageName(), appClass);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(comp));
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		context.sendBroadcast(shortCutIntent);
		if(LogUtils.DEBUG)LogUtils.e("创建新快捷方式");
	}

	public static boolean hasShortcut() {
		// Searches the launcher favorites for a row whose title equals the app label. It returns
		// false when there is no launcher provider, when no row matches, or when the query throws,
		// for example for lack of permission.
		boolean result = true;
		try {
			Uri launcherUri = getLauncherUriInstance();

			if (launcherUri == null) {
				result = false;
			} else {
				String appName = null;
				try {
					appName = obtatinAppName();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				Context context = BaseApplication.getInstance();
				final ContentResolver cr = context.getContentResolver();
				//先按快捷方式的名称去查询数据库中是否存在该快捷方式
				Cursor c = cr.query(
						launcherUri,
						new String[]{
								"title"
						},
						"title=?",
						new String[]{appName}, null);
				result = false;
				if(c != null && c.getCount() > 0){
					result = true;
				}
				if(c != null){
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 更新新消息以后，需要更新桌面快捷方式图标，显示新消息条数。
	 */
	public static void updateShortcut(final int messageNum){
		// Every call starts a new background thread, so provider queries and bitmap work stay off
		// the caller's thread. Nothing is reported back, and errors are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (LogUtils.DEBUG) 
					LogUtils.e("updateShortcut messageNum " + messageNum);
				try {
					Uri launcherUri = getLauncherUriInstance();
					if(launcherUri != null){
						Context context = BaseApplication.getInstance();
						ContentValues mUpdateValues = new ContentValues();
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
						// A badge is drawn only for a positive count. Zero or a negative number
						// writes the plain launcher icon, which clears an earlier badge.
						if(messageNum > 0){ //消息总数大于0，在图标的右上角加上红色展示数字。
							bitmap = addNewMessageNumIcon(context, bitmap, messageNum);
							bitmap = zoomBitmapIcon(context, bitmap);
						}
						putIcon(mUpdateValues, bitmap);

						ContentResolver cr = context.getContentResolver();
						// The shortcut row is found by the app_name string resource, so its title
						// must equal that string.
						String appName = context.getString(R.string.app_name);
						int id = getShortcutId(context, launcherUri, appName);
						// -1 means no matching row was found, and then nothing is written.
						if(id != -1){
							//注意：这里需要把id通过Uri.parse()给“id”值赋值，否则无法更新桌面图标
							String authority = getAuthorityFromPermission(READ_SETTINGS_PERMISSION);
							Uri url = Uri.parse("content://" + authority + "/favorites/" + id + "?notify=true");
							if(LogUtils.DEBUG){
								LogUtils.e("=======updateShortcut========>" + launcherUri);
								LogUtils.e("=======updateShortcut======2==>" + url);
							}
							cr.update(url, mUpdateValues, null, null);
							cr.notifyChange(launcherUri, null);//解决更新快捷方式图标后，不能自动更新。
						}
					}
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Encodes the icon as PNG into the "icon" column. The quality argument has no effect for
	 * lossless PNG. The buffer starts at width × height × 4 bytes, the size of raw ARGB pixels. A
	 * null bitmap stores nothing, so the column is left unchanged.
	 */
	private static void putIcon(ContentValues mUpdateValues, Bitmap bitmap) {
		ByteArrayOutputStream bs = null;
		if (bitmap != null) {
			bs = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
		}
		if (bitmap != null && bs != null) {
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
				bs.flush();
				bs.close();
				mUpdateValues.put("icon", bs.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the _id of the first favorites row whose title equals appName. It returns -1 when no
	 * row matches, when the _id column is absent, or when the query throws.
	 */
	private static int getShortcutId(Context context,Uri launcherUri, String appName){
		try {
			ContentResolver cr = context.getContentResolver();
			String[] newValues=new String[]{appName};
			Cursor c = cr.query(launcherUri,null,"title=?",newValues, null);
			if (c != null && c.moveToFirst()) {
				int columnId = c.getColumnIndex("_id");
				if(columnId != -1){
					int id = c.getInt(columnId);
					if(LogUtils.DEBUG) LogUtils.e(appName+"<=======updateShortcut======id==>" + id);
					c.close();
					return id;
				}
			}
			if(c != null){
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static void updateOldShortCut(Activity activity){
		// Deletes shortcuts that carry this fixed title and then adds a shortcut under the current
		// label.
		String appName = "单身交友";
		delShortcut(appName);
		addShortCut(activity);
	}

	public static void delShortcut(String appName){
		try {
			Uri launcherUri = getLauncherUriInstance();
			if(launcherUri != null){
				Context context = BaseApplication.getInstance();
				ContentResolver cr = context.getContentResolver();
				// Deletes every favorites row with this title, not just one.
				cr.delete(launcherUri, "title=?", new String[]{appName});
				cr.notifyChange(launcherUri, null);//解决更新快捷方式图标后，不能自动更新。
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Bitmap zoomBitmapIcon(Context context, Bitmap bitmap) {
		// The target edge comes from the launcher's large icon size on API 11 and later, and from
		// app_icon_size otherwise or if that call throws.
		int iconSize = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			try {
				iconSize = ((ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE))).getLauncherLargeIconSize();
			} catch (Exception e) {
				e.printStackTrace();
				iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
			}
		}else{
			iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		}
		// 得到图片的宽，高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float sx = ((float) iconSize / width);
		float sy = ((float) iconSize / height);
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		if (LogUtils.DEBUG)
			LogUtils.e("sx " + sx + ", sy " + sy + ", width " + width + ", height "
					+ height + ", w " + newbm.getWidth() + ", h " + newbm.getHeight());
		return newbm;
	}

	/**
	 * Draws the unread badge onto a new square copy of the icon. On success the input bitmap is
	 * recycled and the new one returned, so callers must use only the return value. If an error
	 * occurs, the input is returned unchanged.
	 */
	private static Bitmap addNewMessageNumIcon(Context context, Bitmap bm, int pNewMsgNum) {
		if(context != null && bm != null){
			try {
				int srcHeight = bm.getHeight();
				// The canvas side is the source height plus 5. A 96px icon gives w = h = 101, and
				// the source width is ignored.
				int w = srcHeight + 5, h = srcHeight + 5;//给bitmap 扩大高度和宽度，更改Bitmap Canvas必须要改成可更该的
				Bitmap numBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(numBitmap);// 建立画布
				// 抗锯齿
				Paint paint = new Paint();
				paint.setDither(true);
				paint.setFilterBitmap(true);
				// The icon fills a srcHeight square shifted 5px down, leaving a strip at the top
				// where the badge can overhang. Wider icons are squeezed to the same square.
				Rect dstRect = new Rect(0, 5, srcHeight, h);
				//在画布上绘制原始的icon大小
				cv.drawBitmap(bm, null, dstRect, paint);// 建立好画布

				Bitmap numBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_num_bg); //获取本地的红圈图片
				// The badge background fills the top-right square, 30% of the side. With w = 101
				// that is x from 70 to 101 and y from 0 to 30.
				int x = (int) (w * 0.7F), y = 0, x1 = w, y1 = (int) (w * 0.3F);
				Rect sRect = new Rect(x, y, x1, y1);
				cv.drawBitmap(numBgBitmap, null, sRect, paint);
				// The background bitmap is released as soon as it has been drawn, since it is not
				// needed again.
				if (!numBgBitmap.isRecycled()) {
					try {
						if (LogUtils.DEBUG)
							LogUtils.e("=======addNewMessageNumIcon=====newMsgBitmap=recycle==>");
						numBgBitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);// 设置画笔
				paint2.setColor(Color.RED);// 红色字体

				float textSize = context.getResources().getDimensionPixelSize(R.dimen.icon_num_text_size);
				paint2.setTextSize(textSize);
				//计算图中未读消息的X Y坐标
				int xText, yText;
				String text;
				// Counts above 99 are drawn as "99+" so the text fits the badge.
				if (pNewMsgNum > 99) {
					text = "99+";
				} else {
					text = String.valueOf(pNewMsgNum);
				}
				Rect bounds = new Rect();
				paint2.getTextBounds(text, 0, text.length(), bounds);
				int tw = bounds.width();
				int th = bounds.height();

				// Centres the text on the badge's centre, which is w - 0.15w. With w = 101 and a
				// text width of 20: 101 - 15.15 - 10 = 75.85, which truncates to 75. A count of 1
				// is shifted 2px further left.
				xText = (int) (w - (0.3F * w / 2.0F) - tw / 2);
				if (pNewMsgNum == 1 ){
					xText = xText -2 ;
				}
				// drawText takes the baseline, so adding half the text height to the centre y
				// (15.15 for w = 101) centres the text vertically.
				yText = (int) (0.3F * w / 2.0F + th / 2);

				cv.drawText( text , xText,  yText, paint2);

				if (!bm.isRecycled()) {
					try {
						if (LogUtils.DEBUG)
							LogUtils.e("=======addNewMessageNumIcon=====bitmap=recycle==>");
						bm.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				bm = numBitmap;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Returns the application label from PackageManager. It throws NameNotFoundException, which
	 * callers catch.
	 */
	private static String obtatinAppName() throws NameNotFoundException {
		Context context = BaseApplication.getInstance();
		PackageManager packageManager = context.getPackageManager();
		return packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
	}

	/**
	 * Cached launcher provider authority. Once it is set it is never looked up again.
	 */
	private static String mAuthority = null;
	private static String getAuthorityFromPermission(String permission) {
		if (mAuthority != null) {
			return mAuthority;
		}
		if (TextUtils.isEmpty(permission)) {
			return null;
		}
		Context context = BaseApplication.getInstance();
		// Scans every installed package's providers for one whose read or write permission equals
		// the given permission. break only leaves the inner loop, so a match in a later package
		// replaces an earlier one. No match returns null.
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);

		if (packInfos == null) {
			return null;
		}
		for (PackageInfo info : packInfos) {
			ProviderInfo[] providers = info.providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
						mAuthority = provider.authority;
						break;
					}
				}
			}
		}
		return mAuthority;
	}


	/** 判断list是否为空 */
	public static <T> boolean isEmpty(List<T> all) {
		// Null and empty lists are both treated as empty.
		if (all == null || all.size() <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 深复制
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static Object cloneObject(Object obj) throws Exception{

		// Deep copy by a Java serialization round trip through memory. obj and everything it
		// references must be Serializable, or NotSerializableException is thrown.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		ObjectOutputStream out = new ObjectOutputStream(bout);

		out.writeObject(obj);

		ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());

		ObjectInputStream in = new ObjectInputStream(bin);

		return in.readObject();

	}

	public static boolean isInternalMemoryFull(Context context, boolean isOnEvent) {
		// Reports full when free space on the data partition is under 800 KB. 819199 bytes / 1024
		// = 799, which is true. 819200 bytes gives 800, which is false.
		long freeMemorySize = getAvailableInternalMemorySize();
		if (LogUtils.DEBUG) 
			LogUtils.d("isInternalMemoryFull freeMemorySize " + freeMemorySize
					+ ", format " + FileUtils.formatSize(freeMemorySize));
		return freeMemorySize / 1024L < 800L;
	}

	private static long getAvailableInternalMemorySize() {
		File filePath = Environment.getDataDirectory();
		if (LogUtils.DEBUG) 
			LogUtils.d("isInternalMemoryFull filePath " + filePath);
		StatFs stat = new StatFs(filePath.getPath());
		// The int block counts are widened to long before they are multiplied, so large partitions
		// do not overflow.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	public static boolean isFastDoubleClick() {
		// The default window between accepted clicks is 500 ms.
		return isFastDoubleClick(500);
	}
	/**
	 * 判断上次快速双击的时间间隔是否大于期望的间隔值
	 * @param intervalTime 传入的期望间隔值
	 * @return false  大于、等于期望间隔值
	 *          true  小于期望间隔值
	 */
	public static boolean isFastDoubleClick(long intervalTime) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;   
		boolean result = false;
		// A click within the window is rejected and does not move lastClickTime, so the window
		// counts from the last accepted click. Example: accepted at 1000, a call at 1300 gives
		// true, and a call at 1600 gives false and stores 1600. A zero or negative gap, as after a
		// clock change, counts as accepted.
		if (0 < timeD && timeD < intervalTime) {
			result = true;
		} else {
			lastClickTime = time;
		}
		return result;
	}

	/**
	 * 震动
	 * @param milliseconds 毫秒为单位
	 */
	public static void Vibrate(long milliseconds) {
		// Stops any vibration this method started earlier before a new one begins, so calls never
		// overlap.
		if (vibrator != null) {
			vibrator.cancel();
		}
		vibrator = null;
		vibrator = (Vibrator) BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	/**
	 * 根据音频和震动设置设置通知栏相关属性
	 * @param notification
	 */
	public static void setAlarmParams(Notification notification) {
		try {
			Context context = BaseApplication.getInstance();
			// Quiet hours cover hour ≤ 8 or ≥ 22, that is 22:00 through 08:59. In that time the
			// notification gets neither sound nor vibration, whatever the settings.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (hour <= 8 || hour >= 22) {
				notification.sound = null;
				notification.vibrate = null;
			} else {
				AudioManager volMgr = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				BasePreferences pref = BasePreferences.getInstance();
				boolean vibrate;
				// The device ringer mode decides first: silent removes both, vibrate keeps only
				// the default vibration, and normal applies the app preferences.
				switch (volMgr.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					notification.sound = null;
					notification.vibrate = null;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					notification.sound = null;
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					// With the ring tone preference on, both the default sound and the default
					// vibration are added.
					if (pref.isRingTone()) {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.defaults |= Notification.DEFAULT_SOUND;
					} else {
						// Otherwise vibration is added only when the app preference allows it and
						// the ringer vibrate setting is neither off nor silent-only.
						vibrate = pref.isNewMailVibrate();
						if (!vibrate) {
							notification.vibrate = null;
						} else if (volMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
							notification.vibrate = null;
						} else if (volMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
							notification.vibrate = null;
						} else {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到短信界面
	 * @param activity
	 * @param number
	 * @param msg
	 */
	public static void startSmsActivity(Activity activity, String number, String msg) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SENDTO);
		// The smsto: URI fills in the recipient and sms_body fills in the text. The message is
		// only drafted and still has to be sent by the user.
		it.setData(Uri.parse("smsto:" + number));
		it.putExtra("sms_body", msg);
		// NEW_TASK lets the compose screen start in its own task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(it);
	}



	public static String getUniqueId(Context context) {

		BasePreferences preferences = BasePreferences.getInstance();
		// An ID already stored in preferences is returned at once, so the values below are read
		// only once per install.
		String m_szUniqueID = preferences.getUniqueId();
		if (!StringUtils.isEmpty(m_szUniqueID)) {
			return m_szUniqueID;
		}

		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String m_szImei="";

		if(TelephonyMgr!=null){
			m_szImei = TelephonyMgr.getDeviceId();
		}


		// A pseudo-ID made of "35" plus one digit per build field, each digit being the field's
		// length mod 10. A MODEL of "Pixel" adds 5, and the result is 15 characters.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 位

		String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String m_szWLANMAC ="";

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if(wm != null && wm.getConnectionInfo() != null){
			m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
		}

		BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String m_szBTMAC ="";

		if(m_BluetoothAdapter!=null){
			m_szBTMAC = m_BluetoothAdapter.getAddress();
		}

		// Any part that is null is appended as the text "null".
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// If MD5 is unavailable, the ID stays empty. The empty value is stored, so the next call
		// computes it again.
		m_szUniqueID = new String();

		if(m!=null){
			m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
			byte p_md5Data[] = m.digest();
			for (int i = 0; i < p_md5Data.length; i++) {
				// Masking makes each byte an unsigned 0–255 value, and values up to 0xF get a
				// leading zero so every byte gives two hex digits: 0x0A becomes "0a". The 16-byte
				// digest becomes 32 characters.
				int b = (0xFF & p_md5Data[i]);
				if (b <= 0xF)
					m_szUniqueID += "0";
				m_szUniqueID += Integer.toHexString(b);
			}
		}


		// Upper-cased before it is stored, so later calls return the same form.
		m_szUniqueID = m_szUniqueID.toUpperCase();
		preferences.setUniqueId(m_szUniqueID);
		//手机唯一id
		if(LogUtils.DEBUG){
			LogUtils.w("Android设备唯一id" + "\n\n\n\nIMEI:> " + m_szImei + "\nDeviceID:> " + m_szDevIDShort + "\nAndroidID:> " + m_szAndroidID + "\nWLANMAC:> " + m_szWLANMAC + "\nBTMAC:> " + m_szBTMAC  + "\n\nUNIQUE ID:>" + m_szUniqueID);
		}

		return m_szUniqueID;
	}

	/**
	 * 拨打电话，没有SIM卡时给出提示
	 * @param context
	 * @param phone
	 */
	public static void call(Context context, String phone) {
		// Opens the dialer with the number filled in; it does not place the call. An empty number
		// does nothing, and with no SIM only a toast is shown.
		if (isCheckSimCardAvailable(context)) {
			if (!TextUtils.isEmpty(phone)) {
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(phoneIntent);
			}
		} else {
			showToast("该功能需要SIM卡功能，您目前使用的设备不支持该功能，请见谅！");
		}
	}

	/**
	 * 判断是否有SIM卡；
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCheckSimCardAvailable(Context context) {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();
		// On the three listed CDMA network types the SIM is always reported as available.
		if (type != TelephonyManager.NETWORK_TYPE_CDMA  // cdma
				&& type != TelephonyManager.NETWORK_TYPE_1xRTT // cdma2
				&& type != TelephonyManager.NETWORK_TYPE_EVDO_A // cdma3
				) {
			String imsi = tm.getSubscriberId();
			// Otherwise the SIM is unavailable only when it is not ready and there is also no
			// subscriber ID.
			if (tm.getSimState() != tm.SIM_STATE_READY && TextUtils.isEmpty(imsi)) {
				result = false;
			}
		}
		return result;
	}


    /**
     * 检测甲对象是否实现了乙对象
     * @param subscriber   对象
     * @param interClass 接口类
     * @return true: 实现了，false：未实现
     */
    public static boolean isImplementsInterface(Object subscriber, Class<?> interClass){
        // isAssignableFrom is also true when interClass is a superclass or the exact class. A null
        // subscriber throws NullPointerException.
        return interClass.isAssignableFrom(subscriber.getClass());
    }

    /** 
	 * 隐藏系统键盘
	 * @param editText
	 */
	public static void hideSystemSoftInputKeyboard(EditText editText){
		if(editText != null){
			// Flags 0 hides the keyboard whether it was shown explicitly or implicitly.
			InputMethodManager imm = (InputMethodManager) BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0); //强制隐藏键盘;
		}
	}

	/**
	 * 显示系统键盘
	 * @param editText
	 */
	public static void showSystemSoftInputKeyboard(EditText editText){
		if(editText != null){
			((InputMethodManager)BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

    /**
     * 复制属性
     * @param src： 源对象
     * @param des   目标对象
     */
    public static void copyObject(Object src, Object des){
        // Copies values through public getX/setX pairs named after each field declared directly on
        // src's class; inherited fields are skipped. A field "name" uses getName on src and
        // setName(type of name) on des.
        if(src == null || des == null){
            return ;
        }
        Class<?> srcClassType=src.getClass();
        Class<?> desClassType=des.getClass();
        Field[] fields=srcClassType.getDeclaredFields();
        for(int i=0; i<fields.length; i++){
            Field field = fields[i];
            String fieldName=field.getName();
            String firstLetter=fieldName.substring(0,1).toUpperCase();
            String getMethodName="get"+ firstLetter + fieldName.substring(1);
            String setMethodName="set" + firstLetter + fieldName.substring(1);
            try{
                Method getMethod = srcClassType.getMethod(getMethodName);
                Method setMethod = desClassType.getMethod(setMethodName, field.getType());
                Object value = getMethod.invoke(src);
                // Null values are not copied, so des keeps its existing value. A missing getter or
                // setter, a type mismatch or an invocation error skips that field silently.
                if(value != null){
                    setMethod.invoke(des, value);
                }

            }catch(Exception e){
            }
        }

        if(LogUtils.DEBUG){
            LogUtils.v("copyObject==src>", src);
            LogUtils.i("copyObject==des>", des);
        }

    }

	/**
	 * 播放音乐
	 * @param isSetStreamVolume
	 * @param musicPath
	 */
	public static void playMusic(boolean isSetStreamVolume , String musicPath){
		// Plays an asset file once. If requested, the music stream is first raised to the ring
		// stream's maximum. The player is released when playback completes or when loading fails.
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		if (isSetStreamVolume) {
			setStreamVolume(AudioManager.STREAM_RING);
		}
		try {
			// The descriptor's offset and length are needed because an asset can sit inside the
			// package file at an offset.
			AssetFileDescriptor afd = BaseApplication.getInstance().getAssets().openFd(musicPath);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.release();
				}
			});
		} catch (IOException e) {
			if(LogUtils.DEBUG)e.printStackTrace();
			mMediaPlayer.release();
		}
	}

	/**
	 * 将媒体音量设为指定音频流的最大音量
	 * @param streamType 用于取最大音量的音频流类型
	 */
	public static void setStreamVolume(int streamType){
		AudioManager am = ((AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE));
		// The music stream is set to the maximum index of the given stream type, and stream types
		// can have different scales: a ring maximum of 7 sets music to 7 even if music goes to 15.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(streamType), AudioManager.FLAG_PLAY_SOUND);

	}

	public static boolean isSetNickName(){
		BaseApplication application = BaseApplication.getInstance();
		User user = application.getCurrentUser();
		// True only when a current user exists and has a non-empty name.
		if(user != null){
			String nickName = user.getName();
			if(!StringUtils.isEmpty(nickName)){
				return true;
			}
		}
		return false;
	}

	public static boolean isSetUserIcon(){
		BaseApplication application = BaseApplication.getInstance();
		User user = application.getCurrentUser();
		// True only when a current user has an image with a non-empty thumbnail URL.
		if(user != null){
			Image image = user.getImage();
			if(image != null){
				String icon = image.getThumbnailUrl();
				if(!StringUtils.isEmpty(icon)){
					return true;
				}
			}
		}
		return false;
	}

	public static void startMarket() {
		BaseApplication application = BaseApplication.getInstance();
		String packageName = application.getPackageName();
		try {
			// Opens the app's details page through the market: scheme. If no app handles the
			// intent, startActivity throws, and the catch shows a toast instead.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			application.startActivity(intent);
		} catch (Exception e) {
			Tools.showToast("没有找到可评分的应用商店");
		}
	}

	/**
	 * 格式化距离信息
	 * @param s
	 * @return
	 */
	public static String getDistance (String s) {
		int ds = 0;
		try {
			// A null or non-numeric input stays 0, so it is shown as "0米".
			ds = Integer.parseInt(s);
		} catch (Exception e) {
		}
		String mdistance ;
		// Distances up to 1000 are shown as whole metres.
		if (ds<= 1000) {
			mdistance = String.valueOf(ds)+"米";
		} else {
			//一千米以上的距离，保留两位小数                           
			float fdis = (float)ds/1000;                   
			// Above 1000 the value is shown in kilometres with exactly two decimals: 1500 becomes
			// "1.50千米" and 1001 becomes "1.00千米".
			DecimalFormat df =new DecimalFormat("#.00") ;                     
			mdistance = String.valueOf(df.format(fdis))+"千米";                 
		}
		return mdistance;
	}

}
