/*
 * Serializable profile of one user: a numeric id, name, an Image and a separate image URL string,
 * an image list, a phone number and a waiting-for-confirmation flag.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

	private static final long serialVersionUID = 5234631225125189558L;
	/**
	 * The id is a long, while request classes such as SendCommentRequest and VerifyLoginRequest
	 * take userId as a String, so callers must convert it.
	 */
	private long id;
	private String name;
	private Image image;
	private String imageUrl;
	private ArrayList<Image> listImg;
	private String phone;
	private boolean waitConfirm;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<Image> getListImg() {
		return listImg;
	}

	public void setListImg(ArrayList<Image> listImg) {
		this.listImg = listImg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isWaitConfirm() {
		return waitConfirm;
	}

	public void setWaitConfirm(boolean waitConfirm) {
		this.waitConfirm = waitConfirm;
	}

}
