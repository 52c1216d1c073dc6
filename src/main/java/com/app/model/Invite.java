/*
 * Serializable invitation with an id, the User it concerns and a text; AgreeInviteRequest takes an
 * invite id as a String, as this id is.
 */
package com.app.model;

import java.io.Serializable;

public class Invite implements Serializable {

	private static final long serialVersionUID = 3935268014862942401L;
	private String id;
	private User user;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
