package com.app.model.response;

import com.app.model.User;

/**
 * Wraps a single User; getUser returns null until setUser is called.
 */
public class SearchContactsResponse {
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
