/*
 * Login request for a third-party account holding its openid, a type string, a nickname and an
 * image string; the constructor sets all four in that order, and a setter can change each one.
 */
package com.app.model.request;

public class ThirdLoginRequest {
	private String openid;
	private String type;
	private String nick;
	private String image;

	public ThirdLoginRequest(String openid, String type, String nick, String image) {
		this.openid = openid;
		this.type = type;
		this.nick = nick;
		this.image = image;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
