/*
 * Response holding the Home that was created.
 */
package com.app.model.response;

import com.app.model.Home;

public class CreateHomeResponse {
	private Home home;

	public Home getHome() {
		return home;
	}

	public void setHome(Home home) {
		this.home = home;
	}

}
