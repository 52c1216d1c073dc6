/*
 * Image subclass that adds an in-memory Bitmap.
 */
package com.app.model;

import android.graphics.Bitmap;

/**
 * 待上传的本地图片：路径和缩略图
 */
public class LocalImage extends Image {

	private static final long serialVersionUID = -3604113726870416472L;
	/**
	 * Transient, so the bitmap is dropped when the object is serialized, for example into an
	 * Intent extra, and reads back as null.
	 */
	private transient Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
