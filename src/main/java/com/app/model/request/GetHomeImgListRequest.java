/*
 * Request carrying the String id of the home whose images are requested.
 */
package com.app.model.request;

public class GetHomeImgListRequest {
	private String homeId;

	public GetHomeImgListRequest(String homeId) {
		this.homeId = homeId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

}
