/*
 * Request pairing a home id with a user id for deleting a member; both are Strings.
 */
package com.app.model.request;

public class DelContactsRequest {
	private String homeId;
	private String userId;

	public DelContactsRequest(String homeId, String userId) {
		this.homeId = homeId;
		this.userId = userId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
