/*
 * Request naming an image by its post id and its full image URL; ImagePreviewActivity builds it
 * from Image.getImageUrl().
 */
package com.app.model.request;

public class DelImageRequest {
	private String imgMsgId;
	private String imageUrl;

	public DelImageRequest(String imgMsgId, String imageUrl) {
		this.imgMsgId = imgMsgId;
		this.imageUrl = imageUrl;
	}

	public String getImgMsgId() {
		return imgMsgId;
	}

	public void setImgMsgId(String imgMsgId) {
		this.imgMsgId = imgMsgId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
