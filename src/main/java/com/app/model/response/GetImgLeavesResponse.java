/*
 * Response holding one list of Leave entries and an int total that is stored apart from the list's
 * size.
 */
package com.app.model.response;

import com.app.model.Leave;

import java.util.ArrayList;

public class GetImgLeavesResponse {
	private ArrayList<Leave> listLeave;
	private int total;

	public ArrayList<Leave> getListLeave() {
		return listLeave;
	}

	public void setListLeave(ArrayList<Leave> listLeave) {
		this.listLeave = listLeave;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
