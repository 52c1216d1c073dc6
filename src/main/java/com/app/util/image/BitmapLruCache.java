/*
 * Volley in-memory image cache backed by LruCache; entries are measured in kilobytes, so maxSize
 * must also be given in KB.
 */
package com.app.util.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存，大小以KB计
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * 默认缓存大小：可用内存的1/8（KB）
     */
    public static int getDefaultLruCacheSize() {
        // With a 64 MB heap this gives 65536 / 8 = 8192 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows, in KB: a 100x100 ARGB_8888 bitmap counts 400*100/1024 = 39,
        // and a bitmap under 1 KB counts 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
