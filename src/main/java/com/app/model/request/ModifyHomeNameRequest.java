/*
 * Request data pairing a home id with the new name for it, both given to the constructor and
 * changeable through setters.
 */
package com.app.model.request;

public class ModifyHomeNameRequest {
	private String homeId;
	private String newName;
	public ModifyHomeNameRequest(String homeId, String newName){
		this.homeId = homeId;
		this.newName = newName;
	}
	public String getHomeId() {
		return homeId;
	}
	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}
	public String getNewName() {
		return newName;
	}
	public void setNewName(String newName) {
		this.newName = newName;
	}

}
