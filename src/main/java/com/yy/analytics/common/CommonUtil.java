/*
 * Small helpers for the analytics code: typed reads and writes of one private preferences file,
 * the current time and device facts as strings, and the location of the log files. Writes use
 * commit, so each setter blocks until the value is stored. Log files go in an app-specific
 * external directory, or under internal storage when external storage is unavailable.
 */
package com.yy.analytics.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * 统计用的工具：配置存储、设备信息、日志文件
 */
public class CommonUtil {
    private static final String PREF_NAME = "ums_agent_setting";
    private static final String LOG_DIR = "ums";
    private static final String LOG_FILE = "ums_log";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 没有时返回""
     */
    public static String getPrefString(Context context, String key) {
        return getPrefString(context, key, "");
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).commit();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        // A missing key reads as false here, and getPrefInt reads one as 0.
        return getPref(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).commit();
    }

    public static int getPrefInt(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).commit();
    }

    /**
     * 当前时间（毫秒）
     */
    public static String getTime() {
        // Epoch milliseconds as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getOsVersion(Context context) {
        // The context is unused; the value is the platform release string.
        return Build.VERSION.RELEASE;
    }

    /**
     * 网络类型：wifi、移动网络子类型（如LTE）或unknown
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give unknown.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Every type other than Wi-Fi falls through to the subtype name, not only mobile ones.
        return info.getSubtypeName();
    }

    /**
     * IMEI，取不到时为""
     */
    public static String getDeviceID(Context context) {
        // Reading the device id needs the phone-state permission; without it the SecurityException
        // is caught.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id != null ? id : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean checkPermissions(Context context, String permission) {
        // Asks about the calling process or this app, so a grant to either one counts.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 待上传的统计日志文件（SaveInfo追加写入）
     */
    public static String getFilePath(Context context) {
        // Always the same single file name, inside the directory chosen by getLogDir.
        return new File(getLogDir(context), LOG_FILE).getAbsolutePath();
    }

    /**
     * 所有待上传的统计日志文件，目录不存在时为null
     */
    public static File[] getFileList(Context context) {
        // Callers must check for null before iterating; an empty directory gives an empty array.
        return getLogDir(context).listFiles();
    }

    private static File getLogDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // fallback is only named here, not created.
        File dir = context.getExternalFilesDir(LOG_DIR);
        return dir != null ? dir : new File(context.getFilesDir(), LOG_DIR);
    }
}
