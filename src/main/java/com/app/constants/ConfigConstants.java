/*
 * Picks the server base address and the log switch once, when the class is first loaded, from meta
 * values read through Tools. getHost maps the api_host value "prep", "test" or "dev" to the
 * matching address and keeps the official one for anything else.
 */
package com.app.constants;

import android.text.TextUtils;

import com.app.util.Tools;

/**
 * 配置常量
 */
public class ConfigConstants {

    // 线上环境
    public static final String URL_OFFICAL = "http://api.official.example:8010/app/api/";
    // 预发布环境
    public static final String URL_PREP = "";
    // 测试环境
    public static final String URL_TEST = "";
    // 开发环境
    public static final String URL_DEV = "http://api.dev.example:8080/app/api/";

    //主Activity名称
    public static String rootActivityName = "com.app.ui.activity.HomeActivity";

    /** 统计APP的名称 */
    public static String umsAppName = "near";

    /** 是否输出日志 */
    public static final boolean IS_LOG_DEBUG = isOpenLog();

    /**
     * 数据库路径是否存到SD卡
     * 方便调试数据库使用
     */
    public static boolean IS_DB_TO_SDCARD = true;

    /** 要访问哪个环境 */
    // 正式/预发布/测试, 开发
    public static String URL_HOST = getHost();

    /** 图片上传服务器地址 */
    public static String URL_UPLOAD_HOST = "http://img.official.example/";


    public static final boolean isSaveToFile = false;

    /**
     * 获取要访问的环境，默认为正式地址
     */
    private static String getHost() {
        // Runs once, during class initialisation, because URL_HOST is assigned from it.
        String apiHost = Tools.getMeta(Constants.META_API_HOST);
        String url = URL_OFFICAL;
        // TextUtils.isEmpty is true for both null and an empty string, so a missing api_host entry
        // keeps the official address.
        if(!TextUtils.isEmpty(apiHost)){
            // Matching is exact and case-sensitive: "Dev" or " dev" falls through every branch and
            // keeps URL_OFFICAL.
            if(apiHost.equals("prep")){
                // 预发布
                url = URL_PREP;
            } else if(apiHost.equals("test")){
                // 测试
                url = URL_TEST;
            } else if(apiHost.equals("dev")){
                // 开发
                url = URL_DEV;
            }
        }
        return url;
    }

    /**
     * 是否开启日志，读取Meta配置的日志开关
     */
    private static boolean isOpenLog(){
        // Evaluated once, when IS_LOG_DEBUG is initialised, and that field is final, so the log
        // switch stays fixed for the life of the process.
        boolean isOpen = Tools.getMetaBoolean(Constants.META_LOG_FLAG);
        return isOpen;
    }

}
