package com.app.util.net.download;

/**
 * 读取响应内容的进度回调
 */
public interface EntityCallBack {

    /**
     * @param count 总字节数（未知时为-1）
     * @param current 已读字节数
     * @param mustNoticeUI 是否读取完毕（必须通知界面）
     */
    void callBack(long count, long current, boolean mustNoticeUI);
}
