/*
 * Request carrying the String id of the home to delete.
 */
package com.app.model.request;

public class DelHomeRequest {
	private String homeId;

	public DelHomeRequest(String homeId) {
		this.homeId = homeId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

}
