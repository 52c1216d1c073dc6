/*
 * Response to a code login holding the User and an int unread count.
 */
package com.app.model.response;

import com.app.model.User;

public class VerifyLoginResponse {
	private User user;
	private int unreadNum;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

}
