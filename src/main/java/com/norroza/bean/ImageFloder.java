/*
 * Plain holder for one image folder: its name, which is also the grouping key, the path of its
 * first image, and its image count.
 */
package com.norroza.bean;

/**
 * 图片文件夹：名称（即分组的key）、第一张图片和图片数量
 */
public class ImageFloder {
	/**
	 * 文件夹名称（图片分组的key，不含路径）
	 */
	private String dir;

	/**
	 * 第一张图片的路径
	 */
	private String firstImagePath;

	/**
	 * 图片的数量
	 */
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * Returns the same field as getDir.
	 */
	public String getName() {
		return dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
