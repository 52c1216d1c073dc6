/*
 * Request with no fields; creating an instance is all it takes.
 */
package com.app.model.request;

public class GetSysMsgListRequest {

	public GetSysMsgListRequest() {
		super();
	}

}
