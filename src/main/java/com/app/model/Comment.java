/*
 * Serializable value object for one comment: id, author, text, a time string and an image count.
 */
package com.app.model;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 3162029539573512053L;
	private String id;
	/**
	 * User must stay Serializable, or serializing a Comment that holds one throws
	 * NotSerializableException.
	 */
	private User user;
	private String text;
	private String time;
	private int imageNum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getImageNum() {
		return imageNum;
	}

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}

}
