/*
 * Sends one JSON body by HTTP POST with Apache HttpClient and returns the response body, or null
 * for any non-200 status or any exception. Each call builds its own client and shuts down its
 * connection manager in finally, so connections are not reused between calls. GetInfoFromFile
 * treats null as a failed upload.
 */
package com.yy.analytics.common;

import static com.yy.analytics.common.UmsConstants.LOG_TAG;
import static com.yy.analytics.common.UmsConstants.UMS_DEBUG;

import android.util.Log;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkUitlity {
    /**
     * 发送POST请求
     * 
     * @param url 请求地址Address
     * @param data 请求参数
     * @return 请求操作后响应的字符串
     */
    public static String post(String url, String data) {  
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        if(UMS_DEBUG) Log.e(LOG_TAG, "统计访问的url--> " + url);
        
        try {
            StringEntity se = new StringEntity(data, "UTF-8");
            se.setContentType("application/json; charset=utf-8"); // 设置接口数据为 JSON格式
            httppost.setEntity(se);
            if(UMS_DEBUG) Log.e(LOG_TAG, "上传统计日志-data ------> " + data);
            
            HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            if(UMS_DEBUG) Log.e(LOG_TAG, "上传统计日志-StatusCode-> " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                String returnXML = EntityUtils.toString(response.getEntity());
                // The one-argument URLDecoder.decode uses the platform charset and turns '+' into
                // a space. A malformed % sequence throws, which the catch turns into a null
                // result.
                return URLDecoder.decode(returnXML);
            }
            
        } catch (Exception e) {
            if(UMS_DEBUG) Log.d(LOG_TAG, e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }
}
