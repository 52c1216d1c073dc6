/*
 * Reads an HTTP entity body into memory and decodes it as text. Progress is reported per chunk,
 * and reading stops when another thread calls setStop(true).
 */
package com.app.util.net.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 把响应内容读成字符串
 */
public class StringEntityHandler {

    /**
     * Volatile, so a stop set from another thread is seen by the read loop.
     */
    private volatile boolean mStop = false;

    public void setStop(boolean stop) {
        mStop = stop;
    }

    /**
     * @return 响应字符串；entity为空时返回null
     * @throws IOException 读取失败或被停止
     */
    public Object handleEntity(HttpEntity entity, EntityCallBack callback, String charset) throws IOException {
        if (entity == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Negative when the length is unknown; it is passed to the callback unchanged.
        long count = entity.getContentLength();
        long current = 0;
        InputStream is = entity.getContent();
        try {
            byte[] buffer = new byte[1024];
            int len;
            // The stop flag is checked before every 1 KB read. It is never reset here, so after a
            // stop every later call throws until setStop(false) is called.
            while (!mStop && (len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                if (callback != null) {
                    callback.callBack(count, current, false);
                }
            }
        } finally {
            is.close();
        }
        if (mStop) {
            throw new IOException("user stop request");
        }
        if (callback != null) {
            callback.callBack(count, current, true);
        }
        // A null charset falls back to UTF-8.
        return new String(out.toByteArray(), charset != null ? charset : "UTF-8");
    }
}
