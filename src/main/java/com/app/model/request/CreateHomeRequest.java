/*
 * Request carrying the name for a new home.
 */
package com.app.model.request;

public class CreateHomeRequest {
	private String name;

	public CreateHomeRequest(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
