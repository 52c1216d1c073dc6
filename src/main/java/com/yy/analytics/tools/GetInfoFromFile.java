/*
 * Uploads each cached event file and deletes it once it has been handled. run walks the file list
 * from CommonUtil. For each file, doPost reads every line as JSON, wraps the lines with client
 * data and times via JsonUtil, validates the result and posts it to the stored upload URL. A file
 * is deleted after a non-null server reply or when its data is unusable. After a failed post it
 * stays for a later pass.
 */
package com.yy.analytics.tools;

import static com.yy.analytics.common.UmsConstants.LOG_TAG;
import static com.yy.analytics.common.UmsConstants.UMS_DEBUG;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yy.analytics.common.CommonUtil;
import com.yy.analytics.common.JsonUtil;
import com.yy.analytics.common.NetworkUitlity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 文件读取，并转发数据
 */
public class GetInfoFromFile extends Thread {
    /**
     * One parser is reused for every line read in getData.
     */
    private JsonParser parser;
    public Context context;
    private boolean isBackground = false;

    public GetInfoFromFile(Context context, boolean isBackground) {
        this.context = context;
        this.parser = new JsonParser();
        this.isBackground = isBackground;
    }

    @Override
    public void run() {
        File[] listOfPaths = CommonUtil.getFileList(context);
        if (listOfPaths != null) {
            for (File path : listOfPaths) {
                // SaveInfo calls run directly, so this loop can run on SaveInfo's thread rather
                // than a new one.
                doPost(path.getPath());
            }
        }
    }

    // 获取日志文件，并转发
    private void doPost(String myPath) {
        List<JsonElement> datas = getData(myPath);
        // getData returns null only for a missing file. An empty file gives an empty list and is
        // still uploaded with an empty events array.
        if (datas == null) {
            // 没有数据，删除文件
            delData(myPath);
            return;
        }
        // 组织JSON数据
        Map client = JsonUtil.getClientDataJSONObj(context);
        if (client == null || client.isEmpty()) {
            // 不符合规范的数据
            delData(myPath);
            return;
        }
        
        // 获取上传数据
        String result = JsonUtil.getTotalJOSNobj(context, client, datas, isBackground);
        if (TextUtils.isEmpty(result)) {
            delData(myPath);
            return;
        }
        
        // 含有乱码的数据不上传
        if(!result.contains("\\u0")&&!result.contains("\uFFFD")){
            try {
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(result);
                boolean isJsonObject = jsonElement.isJsonObject();
                
                if (!isJsonObject) {
                    if (UMS_DEBUG) {
                        Log.e(LOG_TAG, "isJsonObject ==json不是正常的格式===" + isJsonObject);
                    }
                    delData(myPath);
                    return;
                }
            } catch (Exception e) {
                // JsonSyntaxException if json is not a valid representation for an
                // object of type
                e.printStackTrace();
                if (UMS_DEBUG) {
                    Log.e(LOG_TAG, "isJsonObject ==json不是正常的格式===Exception is " + e.toString());
                }
                delData(myPath);
                return;
            }
        
            // 上传JSON数据到指定接口
            String reslut = NetworkUitlity.post(CommonUtil.getPrefString(context, "ums_upload_url"), result);
            if (reslut != null) {
                // This tests the uploaded body, not the reply. Any payload containing "activation"
                // anywhere marks the preference "yes", and it is set only once.
                if (context != null
                    && !TextUtils.isEmpty(result)
                    && result.indexOf("activation") > -1
                    && !CommonUtil.getPrefString(context, "ums_activation").equals("yes")) {
                    
                    CommonUtil.setPrefString(context, "ums_activation", "yes");
                    if (UMS_DEBUG) Log.e(LOG_TAG, "设置激活成功");
                }
    
                // The file is deleted only on a non-null reply. A non-200 status or an exception
                // leaves it for the next pass.
                delData(myPath);
            }
            
        }else{
            if (UMS_DEBUG) {
                Log.e(LOG_TAG, "isJsonObject ==json 数据有乱码不给上传===");
            }
            delData(myPath);
            return;
        }  
    }

    // 读取数据
    private List getData(String filePath) {
        File nFile = new File(filePath);
        if (!nFile.exists()) {
            return null;
        }
        List<JsonElement> items = new ArrayList<JsonElement>();
        BufferedReader br = null;
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(nFile), "utf-8");
            br = new BufferedReader(reader);// 读取文件操作
            String data = null;
            while ((data = br.readLine()) != null) {
                // A line that is not valid JSON throws. The catch deletes the file but still
                // returns the lines parsed so far, so doPost uploads that partial data.
                JsonElement p = parser.parse(data);
                items.add(p);
            }
            br.close();
            reader.close();
        } catch (Exception e) {
            if (UMS_DEBUG)
                Log.d(LOG_TAG, e.getMessage());
            // 读取失败，删除文件，已读取的数据仍然返回
            delData(filePath);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return items;
    }

    // 删除文件
    private void delData(String path) {
        try {
            File f = new File(path);
            // File.delete reports failure by returning false rather than throwing, so the catch
            // does not see that case.
            f.delete();
            if (UMS_DEBUG)
                Log.v(LOG_TAG, "删除成功!!!");
        } catch (Exception e) {
            if (UMS_DEBUG)
                Log.d(LOG_TAG, path + " fail to delete!!!");
        }
        return;
    }

}
