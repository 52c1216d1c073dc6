/*
 * Request carrying the new name.
 */
package com.app.model.request;

public class SetNicknameRequest {
	private String name;

	public SetNicknameRequest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
