/*
 * Request data naming one image message by its id, set at construction and changeable through the
 * setter.
 */
package com.app.model.request;

public class DelImgMsgRequest {
	private String imgMsgId;
	
	public DelImgMsgRequest(String imgMsgId){
		this.imgMsgId = imgMsgId;
	}

	public String getImgMsgId() {
		return imgMsgId;
	}

	public void setImgMsgId(String imgMsgId) {
		this.imgMsgId = imgMsgId;
	}
	
}
