/*
 * Executes one Apache HttpClient request synchronously, retrying failed attempts for as long as
 * the client's retry handler allows. The response becomes either a String or a downloaded file.
 * sendRequest stores the target path and resume flag in fields that makeRequestWithRetries then
 * reads, so concurrent calls on one instance would share them. A non-empty target path selects the
 * file handler with the resume flag and rate; otherwise the string handler decodes with the
 * charset. HTTP statuses of 300 and above, and exhausted retries, come back as a returned
 * HttpResponseFailureException rather than a thrown one.
 */
package com.app.util.net;

import android.text.TextUtils;

import com.app.model.HttpResponseFailureException;
import com.app.util.LogUtils;
import com.app.util.net.download.EntityCallBack;
import com.app.util.net.download.FileEntityHandler;
import com.app.util.net.download.StringEntityHandler;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class RequestHandler {

    /**
     * Set on each sendRequest. When non-empty, the body is written to this path instead of being
     * returned as text.
     */
    private String targetPath;

    private final AbstractHttpClient client;

    private final HttpContext context;

    /**
     * Both entity handlers live as long as this handler, so setStop reaches whichever one is
     * running.
     */
    private final StringEntityHandler mStrEntityHandler = new StringEntityHandler();

    private final FileEntityHandler mFileEntityHandler = new FileEntityHandler();

    /**
     * 请求重试次数
     */
    private int executionCount = 0;

    private String charset;

    private EntityCallBack callback;

    private boolean isResume = false;
    /**
     * Forwarded unchanged to the file handler; the constructor without a rate argument keeps 1000.
     */
    private int rate = 1000;

    public RequestHandler(AbstractHttpClient client, HttpContext context, String charset,int rate, EntityCallBack callback) {
        this.client = client;
        this.context = context;
        this.charset = charset;
        this.callback = callback;
        this.rate=rate;
    }

    public RequestHandler(AbstractHttpClient client, HttpContext context, String charset, EntityCallBack callback) {
        this.client = client;
        this.context = context;
        this.charset = charset;
        this.callback = callback;
    }

    /**
     * 发送请求，失败时按重试策略重试
     *
     * @param request
     * @return
     * @throws IOException
     */
    private Object makeRequestWithRetries(final HttpUriRequest request) throws IOException {
        // Resume only applies to a download whose target already exists as a non-empty file. For
        // example, a 2048-byte partial file sends "RANGE: bytes=2048-", asking the server for the
        // rest.
        if (isResume && !TextUtils.isEmpty(targetPath)) {
            File downloadFile = new File(targetPath);
            long fileLen = 0;
            if (downloadFile.isFile() && downloadFile.exists()) {
                fileLen = downloadFile.length();
            }
            if (fileLen > 0) {
                request.setHeader("RANGE", "bytes=" + fileLen + "-");
            }
        }

        boolean retry = true;
        IOException cause = null;
        // The client's own retry policy decides how many attempts are made; this loop only feeds
        // it each failure and the running count.
        HttpRequestRetryHandler retryHandler = client.getHttpRequestRetryHandler();
        while (retry) {
            try {
                HttpResponse response = client.execute(request, context);
                StatusLine status = response.getStatusLine();
                int httpCode = status.getStatusCode();
                if (LogUtils.DEBUG && status != null) {
                    LogUtils.v("<==code==>" + httpCode + "<==message==>" + status.getReasonPhrase());
                }
                String errorCode = null;
                String errorMessage = null;
                if (LogUtils.DEBUG && status != null) {
                    try {
                        LogUtils.v("<==errorCode==>" + errorCode + "<==errorMessage==>" + errorMessage);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Object responeObj = null;
                HttpEntity entity = response.getEntity();
                // Any status of 300 or above is a failure. The body is drained before returning so
                // the connection can be reused, and the failure goes back to the caller as a
                // value, not thrown.
                if (httpCode >= 300) {
                    if (entity != null) {
                        entity.consumeContent();
                    }
                    return new HttpResponseFailureException(httpCode, status.getReasonPhrase(), status.toString(), false);
                }
                // With no entity the result stays null, and sendRequest returns null.
                if (entity != null) {
                    if (!TextUtils.isEmpty(targetPath)) {
                        responeObj = mFileEntityHandler.handleEntity(entity, callback, targetPath, isResume,rate);
                    } else {
                        responeObj = mStrEntityHandler.handleEntity(entity, callback, charset);
                    }

                }
                if (LogUtils.DEBUG) {
                    LogUtils.v("response =================>>");
                    LogUtils.v("" + responeObj);
                    LogUtils.v("response <<=================");
                }
                return responeObj;
            } catch (UnknownHostException e) {
                cause = e;
                retry = retryHandler.retryRequest(cause, ++executionCount, context);
            } catch (SocketException e) {
                cause = new IOException("SocketException " + e.getMessage());
                retry = retryHandler.retryRequest(cause, ++executionCount, context);
                if (LogUtils.DEBUG) {
                    LogUtils.v("捕获到 java.net.SocketException: recvfrom failed: ECONNRESET (Connection reset by peer)异常了，正在尝试重试retry = " + retry);
                }
            } catch (IOException e) {
                cause = e;
                retry = retryHandler.retryRequest(cause, ++executionCount, context);
            } catch (NullPointerException e) {
                cause = new IOException("NPE in HttpClient " + e.getMessage());
                retry = retryHandler.retryRequest(cause, ++executionCount, context);
            } catch (Exception e) {
                try {
                    cause = new IOException("Exception " + e.getMessage());
                    retry = retryHandler.retryRequest(cause, ++executionCount, context);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
        // After retries stop, the last recorded failure is rethrown; sendRequest catches it.
        if (cause != null) {
            throw cause;
        } else {
            throw new IOException("未知网络错误");
        }
    }

    /**
     * Sets the stop flag on both handlers, since either one may be reading the current response.
     */
    public void setStop(boolean isStop) {
        mFileEntityHandler.setStop(isStop);
        mStrEntityHandler.setStop(isStop);
    }

    /**
     * 发送请求
     *
     * @param params
     * @return
     */
    public Object sendRequest(HttpUriRequest... params) {
        return sendRequest(null, false, params);
    }

    /**
     * Only params[0] is sent, and any further requests are ignored. A thrown IOException becomes
     * an HttpResponseFailureException with code 10001, so callers check the returned object's type
     * rather than catching.
     */
    public Object sendRequest(String target, boolean isResume, HttpUriRequest... params) {
        targetPath = target;
        this.isResume = isResume;
        Object obj;
        try {
            obj = makeRequestWithRetries(params[0]);
        } catch (IOException e) {
            LogUtils.e(e);
            obj = new HttpResponseFailureException(10001, e.getMessage(), e.toString(), false);
        }
        return obj;
    }

}
