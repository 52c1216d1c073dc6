/*
 * Request carrying one image URL string.
 */
package com.app.model.request;

public class SetImageRequest {
	private String imageUrl;

	public SetImageRequest(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
