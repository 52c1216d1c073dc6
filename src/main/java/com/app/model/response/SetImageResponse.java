/*
 * Response holding an int state and the resulting Image.
 */
package com.app.model.response;

import com.app.model.Image;

public class SetImageResponse {
	private int state;
	private Image image;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

}
