/*
 * Request carrying one phone number.
 */
package com.app.model.request;

import com.app.util.string.StringUtils;

public class SearchContactsRequest {
	private String phone;

	public SearchContactsRequest(String phone) {
		// Every space is removed, so "12 34 5" becomes "12345"; a value StringUtils.isEmpty
		// reports as empty is kept unchanged, and setPhone skips this step.
		this.phone = StringUtils.isEmpty(phone)?phone:phone.replaceAll(" ", "");
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
