/*
 * Serializable settings for a notification dialog: title, message, description, a type code, an
 * auto-link flag and the button labels.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DialogModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -6210697408779972496L;
	private String notifTitle;
	private String notifMessage;
	private String notifDesc;
	private int notifType;
	private boolean autoLink;
	/**
	 * BaseActivity.showNotificationDialog passes this list, as returned, to
	 * NotificationDialog.setListButtonText together with the click listener.
	 */
	private ArrayList<String> listButtonText;

	public String getNotifTitle() {
		return notifTitle;
	}

	public void setNotifTitle(String notifTitle) {
		this.notifTitle = notifTitle;
	}

	public String getNotifMessage() {
		return notifMessage;
	}

	public void setNotifMessage(String notifMessage) {
		this.notifMessage = notifMessage;
	}

	public String getNotifDesc() {
		return notifDesc;
	}

	public void setNotifDesc(String notifDesc) {
		this.notifDesc = notifDesc;
	}

	public int getNotifType() {
		return notifType;
	}

	public void setNotifType(int notifType) {
		this.notifType = notifType;
	}

	public boolean isAutoLink() {
		return autoLink;
	}

	public void setAutoLink(boolean autoLink) {
		this.autoLink = autoLink;
	}

	public ArrayList<String> getListButtonText() {
		return listButtonText;
	}

	public void setListButtonText(ArrayList<String> listButtonText) {
		this.listButtonText = listButtonText;
	}

}
