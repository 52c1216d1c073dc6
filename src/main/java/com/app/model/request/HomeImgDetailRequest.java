/*
 * Request data naming one image message by id for a detail lookup.
 */
package com.app.model.request;

public class HomeImgDetailRequest {
	private String imgMsgId;
	
	public HomeImgDetailRequest(String imgMsgId){
		this.imgMsgId = imgMsgId;
	}

	public String getImgMsgId() {
		return imgMsgId;
	}

	public void setImgMsgId(String imgMsgId) {
		this.imgMsgId = imgMsgId;
	}
	
}
