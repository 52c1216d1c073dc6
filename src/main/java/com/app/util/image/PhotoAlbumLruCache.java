/*
 * Bitmap cache with the parent's KB sizing and half its default budget, maxMemory/1024/16, which
 * is 4096 KB for a 64 MB heap.
 */
package com.app.util.image;

/**
 * 相册本地图片的内存缓存，与网络图片分开，互不挤占
 */
public class PhotoAlbumLruCache extends BitmapLruCache {

    public PhotoAlbumLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * 默认缓存大小：可用内存的1/16（KB）
     */
    public static int getDefaultLruCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
    }
}
