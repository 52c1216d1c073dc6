/*
 * Request data holding one phone number; the constructor removes every space from a non-empty
 * number, but setPhone does not.
 */
package com.app.model.request;

import com.app.util.string.StringUtils;

public class InviteDownloadRequest {
	private String phone;

	public InviteDownloadRequest(String phone) {
		this.phone = StringUtils.isEmpty(phone)?phone:phone.replaceAll(" ", "");
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
