/*
 * Response holding the Comment returned after sending.
 */
package com.app.model.response;

import com.app.model.Comment;

public class SendCommentResponse {
	private Comment comment;

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

}
