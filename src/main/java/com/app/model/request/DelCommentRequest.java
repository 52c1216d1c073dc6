/*
 * Request carrying the String id of the comment to delete.
 */
package com.app.model.request;

public class DelCommentRequest {
	private String commentId;

	public DelCommentRequest(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

}
