/*
 * Immutable event pairing a User with a removal flag; both values are fixed by the constructor
 * because there are no setters.
 */
package com.app.listener;

import com.app.model.User;

/**
 * 刷新家庭列表事件（EventBus）：家庭成员加入或被删除
 */
public class RefreshTeamListEvent {

	private User user;
	private boolean isDelUser;

	public RefreshTeamListEvent(User user, boolean isDelUser) {
		this.user = user;
		this.isDelUser = isDelUser;
	}

	public User getUser() {
		return user;
	}

	public boolean isDelUser() {
		return isDelUser;
	}
}
