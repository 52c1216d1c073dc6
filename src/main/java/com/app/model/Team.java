/*
 * Serializable team entry pairing a Home with its member list and an int admin flag.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Team implements Serializable {

	private static final long serialVersionUID = 1580889712165110008L;
	private Home home;
	private ArrayList<User> listUser;
	/**
	 * Kept as an int rather than a boolean, so callers compare its value instead of testing it
	 * directly.
	 */
	private int isAdmin;

	public Home getHome() {
		return home;
	}

	public void setHome(Home home) {
		this.home = home;
	}

	public ArrayList<User> getListUser() {
		return listUser;
	}

	public void setListUser(ArrayList<User> listUser) {
		this.listUser = listUser;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

}
