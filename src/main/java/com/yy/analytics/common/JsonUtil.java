/*
 * Builds the JSON payloads for the analytics upload and parses events sent from web pages, all
 * through one shared Gson instance. getClientDataJSONObj gathers device, display, network and
 * stored preference values into a map, and getTotalJOSNobj wraps that map with the app name, log
 * version, event list and a times block into the final upload string. Events are serialized
 * straight by Gson, while statistics go through org.json and come back as a JSONObject. The times
 * block reads and writes the end time held by UmsAgent and the "ums_pre_time" preference, so its
 * output depends on earlier calls.
 */
package com.yy.analytics.common;

import static com.yy.analytics.common.UmsConstants.LOG_TAG;
import static com.yy.analytics.common.UmsConstants.UMS_DEBUG;
import static com.yy.analytics.common.UmsConstants.UMS_VERSION;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yy.analytics.UmsAgent;
import com.yy.analytics.objects.PostObjEvent;
import com.yy.analytics.objects.PostObjStatistic;
import com.yy.analytics.objects.WebEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private final static Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // <code>JSON</code> 解析器
    
    /**
     * 以<code>JSON</code>格式返回明细数据
     * 
     * @param context Application Context
     * @param client 客户端信息
     * @param events 事件列表
     * @param isBackground 是否已退到后台
     * @return String
     */
    public static String getTotalJOSNobj(Context context, Map client, List events,
              boolean isBackground) {  
        
        // Raw HashMap, so the order of keys in the output JSON is not fixed.
        final Map total = new HashMap();
        total.put("app", CommonUtil.getPrefString(context, "ums_app_name", "umsName"));
        total.put("logVersion", UMS_VERSION);
        total.put("clientData", client);
        
        // When events is null the "events" key is left out entirely.
        if (events != null) total.put("events", events);
        if(UMS_DEBUG) Log.d(LOG_TAG, "isBackground ========getTotalJOSNobj()============== " + isBackground);

        /*退到后台时记录 end_time。注意:end_time 只在为空时设置，保留的是第一次的时间戳*/
        final Map times = new HashMap();
        // Example: the first background call at time 1000 sets end_time to "1000" and stores it as
        // ums_pre_time. Later background calls keep sending "1000" until end_time is cleared
        // elsewhere. A foreground call sends "" instead.
        if (isBackground) {
            if (TextUtils.isEmpty(UmsAgent.getEnd_time())) {
                UmsAgent.setEnd_time(String.valueOf(System.currentTimeMillis()));
                /*保存到 sharedpreferences 中*/
                CommonUtil.setPrefString(context, "ums_pre_time", UmsAgent.getEnd_time());
            }
            times.put("end_time", UmsAgent.getEnd_time());
            
        } else {
            times.put("end_time", "");
            
        }
        
        /*从 sharedpreferences 中读取前一次的 end_time*/
        times.put("pre_time", CommonUtil.getPrefString(context, "ums_pre_time"));
        times.put("mid_time", UmsAgent.getMid_time());   
        
        total.put("times", times);
        return gson.toJson(total);
    }
    
    /**
     * 以<code>JSON</code>格式返回事件数据
     * 
     * @param event 事件
     * @return String
     */
    public static String getEventJOSNobj(PostObjEvent event) {
        return gson.toJson(event);
    }

    /**
     * 以<code>JSONObject</code>格式返回统计数据
     * 
     * @param statistic 统计数据
     * @return JSONObject
     */
    public static JSONObject getStatisticsJOSNobj(PostObjStatistic statistic) {
        // time is always written, target only when non-null, and info only when non-empty. On a
        // JSONException the object is returned holding whatever was put before the failure.
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("time", statistic.getTime());
            if (statistic.getTarget() != null) {
                localJSONObject.put("target", statistic.getTarget());
            }
            if (!TextUtils.isEmpty(statistic.getInfo())) {
                localJSONObject.put("info", statistic.getInfo());
            }
        } catch (JSONException localJSONException) {
            if (UMS_DEBUG) Log.d(LOG_TAG, "json error in emitCustomLogReport");
            localJSONException.printStackTrace();
        }
        return localJSONObject;
    }

    /**
     * 返回客户端信息
     * 
     * @param context Application Context
     * @return Map
     */
    public static Map getClientDataJSONObj(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displaysMetrics);
        
        final Map clientData = new HashMap();
        // Example value: "BRAND|_|DEVICE", joined with the literal separator "|_|".
        clientData.put("ua", Build.BRAND + "|_|" + Build.DEVICE);
        clientData.put("platform", "android");
        clientData.put("os_ver", CommonUtil.getOsVersion(context));
        clientData.put("userid", CommonUtil.getPrefString(context, "ums_user_id"));
        clientData.put("sex", CommonUtil.getPrefInt(context, "ums_gender"));
        // Stored as the string "true" or "false", not as a JSON boolean.
        clientData.put("isRegist", String.valueOf(CommonUtil.getPrefBoolean(context, "ums_is_regist")));
        // Width and height of the default display as reported right now, e.g. "1080x1920".
        clientData.put("resolution", displaysMetrics.widthPixels + "x" + displaysMetrics.heightPixels);
        clientData.put("net", CommonUtil.getNetworkType(context));
        clientData.put("version", CommonUtil.getPrefString(context, "ums_app_version"));
        clientData.put("fid", CommonUtil.getPrefString(context, "ums_channel"));
        clientData.put("imei", CommonUtil.getDeviceID(context));
        // A null subscriber id is sent as an empty string.
        clientData.put("imsi", tm.getSubscriberId() == null ? "" : tm.getSubscriberId());
        clientData.put("regTime", CommonUtil.getPrefString(context, "ums_reg_time"));
        
        /*附加的客户端信息*/
        Map<String, String> addClientData = UmsAgent.getAddClientData();
        // putAll runs after the built-in keys, so an extra entry such as "version" replaces the
        // built-in value.
        if (addClientData != null && addClientData.size() > 0) {
            clientData.putAll(addClientData);
        }
        return clientData;
    }

    /**
     * 解析网页传来的事件
     * 
     * @param str <code>JSON</code>字符串
     * @return WebEvent
     */
    public static WebEvent parseWebEvent(String str) {
        // Fills the target and infos fields of WebEvent. Malformed input makes Gson throw
        // JsonSyntaxException, which this method does not catch.
        return gson.fromJson(str, WebEvent.class);
    }
}
