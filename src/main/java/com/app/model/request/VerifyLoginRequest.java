/*
 * Login check request holding a phone number, a code and a user id.
 */
package com.app.model.request;

import com.app.util.string.StringUtils;

public class VerifyLoginRequest {
	private String phone;
	private String code;
	private String userId;

	public VerifyLoginRequest(String phone, String code, String userId) {
		// Spaces are removed from a non-empty phone, so "12 34" becomes "1234"; setPhone stores
		// its argument without this step.
		this.phone = StringUtils.isEmpty(phone)?phone:phone.replaceAll(" ", "");
		this.code = code;
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
