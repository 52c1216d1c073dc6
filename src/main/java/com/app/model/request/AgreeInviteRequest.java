/*
 * Request body with an invite id and a user id, both Strings, set by the constructor and
 * changeable through setters.
 */
package com.app.model.request;

public class AgreeInviteRequest {
	private String inviteId;
	private String userId;

	public AgreeInviteRequest(String inviteId, String userId) {
		this.inviteId = inviteId;
		this.userId = userId;
	}

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
