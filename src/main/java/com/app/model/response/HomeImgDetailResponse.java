/*
 * Response data wrapping a single image message for a detail view.
 */
package com.app.model.response;

import com.app.model.ImgMsg;

public class HomeImgDetailResponse {
	private ImgMsg imgMsg;

	public ImgMsg getImgMsg() {
		return imgMsg;
	}

	public void setImgMsg(ImgMsg imgMsg) {
		this.imgMsg = imgMsg;
	}
	
}
