/*
 * Serializable image post: id, author, text, a time string, its images and its comments.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImgMsg implements Serializable {

	private static final long serialVersionUID = -7930520686233951910L;
	private String id;
	private User user;
	private String text;
	private String time;
	/**
	 * Image, Comment and User are all Serializable, so the whole post, lists included, can be
	 * written as one object graph.
	 */
	private ArrayList<Image> listImg;
	/**
	 * The list is handed out by reference, so callers that add to it change this object's list.
	 */
	private ArrayList<Comment> listComment;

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

	public ArrayList<Image> getListImg() {
		return listImg;
	}

	public void setListImg(ArrayList<Image> listImg) {
		this.listImg = listImg;
	}

	public ArrayList<Comment> getListComment() {
		return listComment;
	}

	public void setListComment(ArrayList<Comment> listComment) {
		this.listComment = listComment;
	}

}
