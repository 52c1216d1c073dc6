/*
 * Response data holding the list of system messages; the getter returns the same list that was
 * set.
 */
package com.app.model.response;

import com.app.model.SysMsg;

import java.util.ArrayList;

public class GetSysMsgListResponse {
	private ArrayList<SysMsg> listSysMsg;

	public ArrayList<SysMsg> getListSysMsg() {
		return listSysMsg;
	}

	public void setListSysMsg(ArrayList<SysMsg> listSysMsg) {
		this.listSysMsg = listSysMsg;
	}

}
