/*
 * Request carrying the image post id, the commenting user's id and the comment text, all Strings.
 */
package com.app.model.request;

public class SendCommentRequest {
	private String imgMsgId;
	/**
	 * User.getId() returns a long, so the caller must turn it into this String.
	 */
	private String userId;
	private String text;

	public SendCommentRequest(String imgMsgId, String userId, String text) {
		this.imgMsgId = imgMsgId;
		this.userId = userId;
		this.text = text;
	}

	public String getImgMsgId() {
		return imgMsgId;
	}

	public void setImgMsgId(String imgMsgId) {
		this.imgMsgId = imgMsgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
