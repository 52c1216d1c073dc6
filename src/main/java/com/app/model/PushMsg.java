/*
 * Not Serializable: a push payload with an int type, title, text, a time string and an unread
 * count, plus at most one Invite, one SysMsg and one ImgMsg.
 */
package com.app.model;

public class PushMsg {
	private int type;
	private String title;
	private String text;
	private String time;
	/**
	 * The unread count is an int, as in VerifyLoginResponse and ThirdLoginResponse.
	 */
	private int unreadNum;
	private Invite invite;
	private SysMsg sysMsg;
	private ImgMsg imgMsg;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public Invite getInvite() {
		return invite;
	}

	public void setInvite(Invite invite) {
		this.invite = invite;
	}

	public SysMsg getSysMsg() {
		return sysMsg;
	}

	public void setSysMsg(SysMsg sysMsg) {
		this.sysMsg = sysMsg;
	}

	public ImgMsg getImgMsg() {
		return imgMsg;
	}

	public void setImgMsg(ImgMsg imgMsg) {
		this.imgMsg = imgMsg;
	}

}
