/*
 * Request carrying one token string.
 */
package com.app.model.request;

public class UploadTokenRequest {
	private String token;

	public UploadTokenRequest(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
