package com.yy.analytics.common;

/**
 * Process-wide settings held in static fields. Every caller in the process sees the last value
 * set.
 */
public class UmsConstants {
    public static final String LOG_TAG = "UmsAgent"; // LogCat Tag
    public static final String UMS_VERSION = "2.5"; // UMS 版本号
    /**
     * Not final, so debug logging can be switched at runtime. Each log call checks the flag at
     * that moment.
     */
    public static boolean UMS_DEBUG = false; // UMS 调试模式标识
    
    /**
     * Both strings default to empty, not null, until a setter is called.
     */
    private static String umsUploadUrl = ""; // 上传 url
    private static String umsAppName = ""; // 应用名称
  
    /**
     * Stored exactly as given; no range is enforced.
     */
    private static int runBackgoundFlag = 0; // 后台运行标识
    
    /** 
     * 返回后台运行标识
     * 
     * @see #setRunBackgoundFlag(int)
     */
    public static int getRunBackgoundFlag() {
        return runBackgoundFlag;
    }

    /**
     * 设置后台运行标识
     * 
     * @param runBackgroundFlag 
     * 
     * @see #getRunBackgoundFlag()
     */
    public static void setRunBackgoundFlag(int runBackgroundFlag) {
        UmsConstants.runBackgoundFlag = runBackgroundFlag;
    }

    /**
     * 返回上传 url，默认为空字符串
     * 
     * @see #setUmsUploadUrl(String)
     */
    public static String getUmsUploadUrl() {
        return umsUploadUrl;
    }

    /**
     * 设置上传 url
     * @param umsUploadUrl 
     *
     * @see #getUmsUploadUrl()
     */
    public static void setUmsUploadUrl(String umsUploadUrl) {
        UmsConstants.umsUploadUrl = umsUploadUrl;
    }

    /**
     * 返回应用名称，默认为空字符串
     * 
     * @see #setUmsAppName(String)
     */
    public static String getUmsAppName() {
        return umsAppName;
    }

    /**
     * 设置应用名称
     * @param umsAppName
     * 
     * @see #getUmsAppName()
     */
    public static void setUmsAppName(String umsAppName) {
        UmsConstants.umsAppName = umsAppName;
    }
}
