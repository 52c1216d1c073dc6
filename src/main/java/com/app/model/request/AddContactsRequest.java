/*
 * Request data holding a phone number and a home id; spaces are removed from the phone only when
 * it comes through the constructor, and the setters store values unchanged.
 */
package com.app.model.request;

import com.app.util.string.StringUtils;

public class AddContactsRequest {
	private String phone;
	private String homeId;
	
	public AddContactsRequest(String phone, String homeId){
		// A non-empty phone loses every space, e.g. "138 0000 0000" becomes "13800000000"; an
		// empty one is kept as given.
		this.phone = StringUtils.isEmpty(phone)?phone:phone.replaceAll(" ", "");
		this.homeId = homeId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}
	
}
