/*
 * Response holding one code string.
 */
package com.app.model.response;

public class GetVerifyCodeResponse {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
