/*
 * Not Serializable: one entry pairing an ImgMsg with the User and the text of that entry.
 */
package com.app.model;

public class Leave {
	private ImgMsg imgMsg;
	private User user;
	private String text;
	/**
	 * The time is a long here, whereas ImgMsg and Comment keep their time as a String.
	 */
	private long time;

	public ImgMsg getImgMsg() {
		return imgMsg;
	}

	public void setImgMsg(ImgMsg imgMsg) {
		this.imgMsg = imgMsg;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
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

}
