/*
 * Request with no fields; the explicit constructor only calls Object's constructor.
 */
package com.app.model.request;

public class CheckUpdateRequest {

	public CheckUpdateRequest() {
		super();
	}

}
