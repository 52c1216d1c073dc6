/*
 * Serializable pair of URLs, one for the full image and one for its thumbnail; LocalImage extends
 * it for pictures on the device.
 */
package com.app.model;

import java.io.Serializable;

public class Image implements Serializable {

	private static final long serialVersionUID = 6778692050905722199L;
	private String imageUrl;
	private String thumbnailUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

}
