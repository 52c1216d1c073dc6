/*
 * Request for posting images: a list of image strings, a text and a list of range strings.
 */
package com.app.model.request;

import java.util.ArrayList;

public class UploadImgRequest {
	private ArrayList<String> listImg;
	private String text;
	private ArrayList<String> listRange;

	/**
	 * The lists are kept by reference, not copied, so later changes the caller makes to them show
	 * up in this request.
	 */
	public UploadImgRequest(ArrayList<String> listImg, String text, ArrayList<String> listRange) {
		this.listImg = listImg;
		this.text = text;
		this.listRange = listRange;
	}

	public ArrayList<String> getListImg() {
		return listImg;
	}

	public void setListImg(ArrayList<String> listImg) {
		this.listImg = listImg;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ArrayList<String> getListRange() {
		return listRange;
	}

	public void setListRange(ArrayList<String> listRange) {
		this.listRange = listRange;
	}

}
