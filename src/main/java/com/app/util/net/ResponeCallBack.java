/*
 * Receives the stages of one request: start, progress, success, and failure with a code and
 * message.
 */
package com.app.util.net;

public interface ResponeCallBack {

    void onResponeStart(String url);

    void onSuccess(final String url, Object response);

    void onLoading(String url, long count, long current);

    void onFailure(final String url, Throwable error, int errorCode, String errorMessage);

}
