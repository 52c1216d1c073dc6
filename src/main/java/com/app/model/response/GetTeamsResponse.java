/*
 * Response holding the list of Team entries, each a Home with its members.
 */
package com.app.model.response;

import com.app.model.Team;

import java.util.ArrayList;

public class GetTeamsResponse {
	private ArrayList<Team> listTeam;

	public ArrayList<Team> getListTeam() {
		return listTeam;
	}

	public void setListTeam(ArrayList<Team> listTeam) {
		this.listTeam = listTeam;
	}

}
