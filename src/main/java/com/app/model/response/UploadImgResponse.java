/*
 * Response holding only an int state.
 */
package com.app.model.response;

public class UploadImgResponse {
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
