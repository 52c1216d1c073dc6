/*
 * Response to a third-party login: the User, an unread count, and an int verifyPhone value that
 * VerifyLoginResponse lacks.
 */
package com.app.model.response;

import com.app.model.User;

public class ThirdLoginResponse {
	private User user;
	private int unreadNum;
	private int verifyPhone;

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

	public int getVerifyPhone() {
		return verifyPhone;
	}

	public void setVerifyPhone(int verifyPhone) {
		this.verifyPhone = verifyPhone;
	}

}
