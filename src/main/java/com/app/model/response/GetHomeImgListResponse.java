/*
 * Response data holding the list of image messages; the getter returns the same list that was set.
 */
package com.app.model.response;

import com.app.model.ImgMsg;

import java.util.ArrayList;

public class GetHomeImgListResponse {
	private ArrayList<ImgMsg> listImgMsg;

	public ArrayList<ImgMsg> getListImgMsg() {
		return listImgMsg;
	}

	public void setListImgMsg(ArrayList<ImgMsg> listImgMsg) {
		this.listImgMsg = listImgMsg;
	}

}
