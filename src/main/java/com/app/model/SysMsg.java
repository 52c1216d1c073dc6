/*
 * Serializable system message with a title, a text, a long time and an image URL.
 */
package com.app.model;

import java.io.Serializable;

public class SysMsg implements Serializable {

	private static final long serialVersionUID = -4888191879561945564L;
	private String title;
	private String text;
	/**
	 * Unlike the String time of ImgMsg and Comment, this time is a long; this class does not fix
	 * its unit.
	 */
	private long time;
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
