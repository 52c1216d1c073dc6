/*
 * Message extras holding an int type plus an image message and a system message; either one stays
 * null until its setter is called.
 */
package com.app.model;

public class ExtrasMsg {
	private int type;
	private ImgMsg img;
	private SysMsg sys;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ImgMsg getImg() {
		return img;
	}

	public void setImg(ImgMsg img) {
		this.img = img;
	}

	public SysMsg getSys() {
		return sys;
	}

	public void setSys(SysMsg sys) {
		this.sys = sys;
	}

}
