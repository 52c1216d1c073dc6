/*
 * Request holding feedback content and contact text, both Strings stored as given, without
 * trimming or checks.
 */
package com.app.model.request;

public class FeedbackRequest {
	private String content;
	private String contacts;

	public FeedbackRequest(String content, String contacts) {
		this.content = content;
		this.contacts = contacts;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

}
