/*
 * Copies an HTTP entity's body into a file in 1 KB chunks, appending to what is already there when
 * resuming. Progress goes to the callback at most once per rate milliseconds, followed by one
 * final done call. Another thread can call setStop(true) to end the copy after the current chunk:
 * the streams still close, the partial file stays on disk, and handleEntity throws IOException.
 */
package com.app.util.net.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 把响应内容下载到文件，支持断点续传（追加到已有文件）
 */
public class FileEntityHandler {

    /**
     * volatile so that a stop set from another thread is seen by the copy loop; handleEntity never
     * clears it, so it stays set until setStop(false) is called.
     */
    private volatile boolean mStop = false;

    public void setStop(boolean stop) {
        mStop = stop;
    }

    /**
     * @param target 保存路径
     * @param isResume 是否接着已下载的部分（请求已带RANGE头）
     * @param rate 进度回调的最小间隔（毫秒）
     * @return 下载的文件；target为空时返回null
     * @throws IOException 写入失败或下载被停止
     */
    public Object handleEntity(HttpEntity entity, EntityCallBack callback, String target, boolean isResume,
            int rate) throws IOException {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        File targetFile = new File(target);
        // Progress counts the bytes already on disk: resuming with 1000 bytes kept and a content
        // length of 4000 gives count 5000, with current starting at 1000.
        long current = isResume && targetFile.exists() ? targetFile.length() : 0;
        long count = entity.getContentLength() + current;
        FileOutputStream os = new FileOutputStream(targetFile, isResume);
        InputStream input = null;
        try {
            input = entity.getContent();
            byte[] buffer = new byte[1024];
            int len;
            // Starting at 0 makes the first chunk always trigger a progress callback.
            long lastNotice = 0;
            while (!mStop && (len = input.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                current += len;
                long now = System.currentTimeMillis();
                if (callback != null && now - lastNotice >= rate) {
                    lastNotice = now;
                    callback.callBack(count, current, false);
                }
            }
        } finally {
            if (input != null) {
                input.close();
            }
            os.close();
        }
        if (mStop) {
            throw new IOException("user stop download");
        }
        if (callback != null) {
            callback.callBack(count, current, true);
        }
        return targetFile;
    }
}
