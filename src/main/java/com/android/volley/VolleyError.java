/*
 * Copyright (C) 2011 The Android Open Source Project
 *
 * Licensed under the Apache License, Version 2.0 (the "License");
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an "AS IS" BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 */

package com.android.volley;

/**
 * Exception style class encapsulating Volley errors
 *
 * 与 com.mcxiaoke.volley:library:1.0.19 相同，另加服务器返回的错误码和错误信息（getErrorCode/getErrorMsg）。
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /** 没有服务器错误信息时（网络异常、超时、解析失败等）的错误码 */
    public static final int ERROR_CODE_NETWORK = 10001;

    public final NetworkResponse networkResponse;
    private long networkTimeMs;
    private int errorCode;
    private String errorMsg;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
       super(exceptionMessage);
       networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * 服务器返回的错误（ret 非 0）
     */
    public VolleyError(int errorCode, String errorMsg) {
        super(errorMsg);
        networkResponse = null;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /* package */ void setNetworkTimeMs(long networkTimeMs) {
       this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
       return networkTimeMs;
    }

    /**
     * 服务器返回的错误码；没有时为 HTTP 错误状态码或 ERROR_CODE_NETWORK
     */
    public int getErrorCode() {
        if (errorCode != 0) {
            return errorCode;
        }
        if (networkResponse != null && networkResponse.statusCode >= 300) {
            return networkResponse.statusCode;
        }
        return ERROR_CODE_NETWORK;
    }

    /**
     * 服务器返回的错误信息；没有时按错误类型给出提示
     */
    public String getErrorMsg() {
        if (errorMsg != null && errorMsg.length() > 0) {
            return errorMsg;
        }
        if (errorCode != 0) {
            return "请求失败：" + errorCode;
        }
        if (this instanceof TimeoutError) {
            return "网络连接超时，请稍后重试";
        }
        if (this instanceof ParseError) {
            return "数据解析失败";
        }
        if (networkResponse != null) {
            return "服务器错误：" + networkResponse.statusCode;
        }
        return "网络连接失败，请检查网络是否可用";
    }
}
