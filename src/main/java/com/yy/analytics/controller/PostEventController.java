package com.yy.analytics.controller;

import static com.yy.analytics.common.UmsConstants.LOG_TAG;
import static com.yy.analytics.common.UmsConstants.UMS_DEBUG;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yy.analytics.common.CommonUtil;
import com.yy.analytics.common.JsonUtil;
import com.yy.analytics.objects.PostObjEvent;
import com.yy.analytics.tools.SaveInfo;

import java.util.ArrayList;

/**
 * 缓存事件数据并写入文件
 */
public class PostEventController {
    /**
     * Shared by all callers; each entry is one event as a single JSON line.
     */
    static ArrayList<String> lines = new ArrayList<String>(); // 临时保存待写入的数据
    
    /**
     * 获取事件数据并保存到文件
     * 
     * @return true--成功 false--失败
     */
    public static synchronized boolean save(Handler handler, Context context, final PostObjEvent item, boolean flush) {
        String json = null;
        
        try {        
            json = JsonUtil.getEventJOSNobj(item);
            if(UMS_DEBUG) Log.e(LOG_TAG, " line==json === " + json);
            if(UMS_DEBUG){
                Log.i(LOG_TAG, json);
            }
            
            if (!TextUtils.isEmpty(json)) {
                // 含有乱码的数据不保存
                if (!json.contains("\\u0")&&!json.contains("\uFFFD")){
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(json);
                    boolean isJsonObject = jsonElement.isJsonObject();
                    
                    if (isJsonObject) {
                        lines.add(json);
                        if (UMS_DEBUG) {
                            Log.e(LOG_TAG, "lines.size() ================ " + lines.size());
                        }
                        doSave(handler, context, flush);
                        return true;
                    } else {
                        if (UMS_DEBUG) {
                            Log.e(LOG_TAG, "isJsonObject ==json不是正常的格式===" + isJsonObject);
                        }
                        return false;
                    }
                }else{
                    if (UMS_DEBUG) {        
                        Log.e(LOG_TAG, " ==json 数据有乱码不能保存===");
                    }
                }
            }
        } catch (Exception e) {
            // JsonSyntaxException if json is not a valid representation for an
            // object of type
            e.printStackTrace();
            if (UMS_DEBUG) {
                Log.e(LOG_TAG, "isJsonObject ==json不是正常的格式===JsonSyntaxException is " + e.toString());
            }
            return false;
            
        }
        
        return false;
    }

    /**
     * 缓存数据满 10 条或强制写入时，保存到文件
     * 
     * @param flush 是否强制写入
     */
    private static void doSave(Handler handler, Context context, boolean flush) {
        // Example: events 1 to 9 stay buffered, and the tenth makes the size 10, which is over 9,
        // so the batch is written. With a null handler nothing is posted or cleared, so the list
        // keeps growing.
        if (flush || lines.size() > 9) {
            if (handler != null) {
                // The clone gives SaveInfo its own snapshot before the clear. Handler.post runs
                // SaveInfo.run on the handler's thread rather than starting a new thread.
                handler.post(new SaveInfo(context, CommonUtil.getFilePath(context), (ArrayList<String>)lines.clone()));
                lines.clear();
            }
            
        }
    }
    
    /**
     * Forces a write whatever the count. With an empty list it still posts a SaveInfo, which
     * writes nothing but still runs an upload pass.
     */
    public static void flushLines(Handler handler, Context context) {
        doSave(handler, context, true);
    }
}
