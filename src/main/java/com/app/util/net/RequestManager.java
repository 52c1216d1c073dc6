/*
 * Sends JSON POST requests through one lazily created Volley queue for the whole application and
 * reports each outcome to a ResponeCallBack. post builds the URL, serializes the request object
 * with Gson, adds location data, and checks connectivity. It then attaches stored cookies and
 * queues a Gson-parsed request when a class is given, or a plain String request otherwise.
 * Requests can carry a tag and can later be cancelled by the exact tag, or by the part before the
 * dash of a two-part tag.
 */
package com.app.util.net;

import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.BaseApplication;
import com.app.BasePreferences;
import com.app.constants.ConfigConstants;
import com.app.model.HttpResponseFailureException;
import com.app.util.LogUtils;
import com.app.util.string.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    /**
     * Created once on first use by initRequestQueue and shared by every post and cancel call.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Synchronized so that two threads arriving at the same time cannot each build a queue.
     */
    private static synchronized void initRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
        }
    }

    /**
     * 一般post请求
     *
     * @param url
     * @param requestObj
     * @param clazz
     * @param callback
     */
    public static <T> void post(final String url, Object requestObj, final Class<T> clazz, final ResponeCallBack callback, String requestTag) {
        // Uses NORMAL priority.
        post(url, requestObj, clazz, callback, requestTag, Request.Priority.NORMAL);
    }

    public static <T> void post(final String url, Object requestObj, final Class<T> clazz, final ResponeCallBack callback, String requestTag, Request.Priority priority) {

        // onResponeStart fires before the offline check, so even a request that is never queued
        // reports a start followed by onFailure.
        if (callback != null) {
            callback.onResponeStart(url);
        }
        initRequestQueue();
        final StringBuilder builder = new StringBuilder();
        builder.append(ConfigConstants.URL_HOST).append(url);
        // Appends ".api" unless the path already contains it anywhere. For example, "user/login"
        // becomes URL_HOST + "user/login.api", while "user/login.api?x=1" is left as it is.
        if (url.indexOf(".api") == -1) {
            builder.append(".api");
        }
        JSONObject jsonObject = null;
        if (requestObj != null) {
            try {
                Gson gson = new Gson();
                // If the object does not serialize to a JSON object, for example a String or a
                // list, JSONException leads to an empty body object instead.
                jsonObject = new JSONObject(gson.toJson(requestObj));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
        } else {
            jsonObject = new JSONObject();
        }
        String requestBody = preHandleBody(jsonObject);
        if (LogUtils.DEBUG) {
            LogUtils.v("URL=" + builder.toString());
            LogUtils.v("request<=======================");
        }

        NetworkUtils networkUtils = new NetworkUtils(BaseApplication.getInstance());
        if (LogUtils.DEBUG) {
            LogUtils.e("网络连接是否可用isNetworkConnected = " + networkUtils.isNetworkConnected() + ", isAvailable " + networkUtils.isAvailable() + ", isAvailable(mContext) " + NetworkUtils.isAvailable(BaseApplication.getInstance()) + ", SDK_INT " + Build.VERSION.SDK_INT);
        }
        // The offline check applies only above API 10. The failure uses code 10002 and is
        // delivered synchronously on the caller's thread, and nothing is queued.
        if (!networkUtils.isNetworkConnected() && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            HttpResponseFailureException localHttpResponseFailureException = new HttpResponseFailureException(10002, "网络连接失败，请检查网络是否可用", "网络连接失败，请检查网络是否可用", false);
            if (callback != null) {
                callback.onFailure(url, localHttpResponseFailureException, localHttpResponseFailureException.getErrorCode(), localHttpResponseFailureException.getErrorMsg());
            }
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        BasePreferences pref = BasePreferences.getInstance();
        String deviceCookie = pref.getDeviceCookie();
        String uidCookie = pref.getUidCookie();
        String jsessionCookie = pref.getJsessionCookie();
        // The device cookie always comes first. The uid and session cookies follow, separated by
        // ";", only when non-empty; for example, "d;u" when the session cookie is empty.
        StringBuilder cookieBuilder = new StringBuilder();
        cookieBuilder.append(deviceCookie);

        if (!StringUtils.isEmpty(uidCookie))
            cookieBuilder.append(";").append(uidCookie);
        if (!StringUtils.isEmpty(jsessionCookie))
            cookieBuilder.append(";").append(jsessionCookie);

        headers.put("Cookie", cookieBuilder.toString());
        if (LogUtils.DEBUG) {
            // only the length is logged, the cookie carries session credentials
            LogUtils.e("request Cookie length " + headers.get("Cookie").length());
        }
        // The class decides the response type: with a class, onSuccess receives a parsed T; with
        // null, it receives the raw String body.
        if (clazz != null) {
            Request<T> request = new GsonRequest<T>(Request.Method.POST, builder.toString(), requestBody, clazz,
                    headers, new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (LogUtils.DEBUG) {
                        LogUtils.d("新联网方式onResponse url " + url + ", response " + response);
                    }
                    if (callback != null) {
                        callback.onSuccess(url, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LogUtils.DEBUG) {
                        LogUtils.v("新联网方式onErrorResponse url " + url + ", errorcode " + error.getErrorMsg() + ", code " + error.getErrorCode());
                    }
                    if (callback != null) {
                        if (error != null)
                            callback.onFailure(url, error.getCause(), error.getErrorCode(), error.getErrorMsg());
                        else
                            callback.onFailure(url, null, 0, "");
                    }
                }
            }, priority);
            // An empty tag leaves the request untagged, so cancelTag and cancelAll cannot select
            // it.
            if (!StringUtils.isEmpty(requestTag))
                request.setTag(requestTag);
            mRequestQueue.add(request);
        } else {
            Request<String> request = new StringRequest(Request.Method.POST, builder.toString(),
                    requestBody, headers, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (LogUtils.DEBUG) {
                        LogUtils.d("新联网方式onResponse url " + url + ", response " + response);
                    }
                    if (callback != null) {
                        callback.onSuccess(url, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (LogUtils.DEBUG) {
                        LogUtils.v("新联网方式onErrorResponse url " + url + ", errorcode " + error.getErrorMsg() + ", code " + error.getErrorCode());
                    }
                    if (callback != null) {
                        if (error != null)
                            callback.onFailure(url, error.getCause(), error.getErrorCode(), error.getErrorMsg());
                        else
                            callback.onFailure(url, null, 0, "");
                    }
                }
            }, priority);
            if (!StringUtils.isEmpty(requestTag))
                request.setTag(requestTag);
            mRequestQueue.add(request);
        }

    }

    /**
     * 在请求体中加入位置信息baseInfo
     *
     * @param jsonObject
     * @return
     */
    private synchronized static String preHandleBody(JSONObject jsonObject) {
        BasePreferences pref = BasePreferences.getInstance();
        try {
            JSONObject baseInfo = new JSONObject();
            baseInfo.put("lat", pref.getLatitude());
            baseInfo.put("lng", pref.getLongitude());
            jsonObject.put("baseInfo", baseInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postJson = jsonObject.toString();
        if (LogUtils.DEBUG) {
            LogUtils.v("request=======================>");
            LogUtils.v(postJson);
        }
        return postJson;
    }

    /**
     * 取消tag对应的Request
     *
     * @param tag
     */
    public static void cancelTag(String tag) {
        initRequestQueue();
        mRequestQueue.cancelAll(tag);
        if (LogUtils.DEBUG) {
            LogUtils.d("Volley Request取消指定tag：" + tag);
        }
    }

    /**
     * 取消当前界面对应的Request
     *
     * @param callbackName
     */
    public static void cancelAll(final String callbackName) {
        initRequestQueue();
        if (!StringUtils.isEmpty(callbackName)) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    boolean flag = false;
                    Object objTag = request.getTag();
                    if (objTag instanceof String) {
                        String[] keys = ((String) objTag).split("-");
                        if (keys != null && keys.length == 2) {
                            String tCallBackName = keys[0];
                            if (LogUtils.DEBUG) {
                                LogUtils.d("Volley Request取消所有tag：" + callbackName + ", tCallBackName " + tCallBackName);
                            }
                            flag = callbackName.equals(tCallBackName);
                        }
                    }
                    return flag;
                }
            });
        }
    }

}
