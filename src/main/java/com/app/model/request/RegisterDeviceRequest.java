/*
 * Request with no fields; the constructor only calls super().
 */
package com.app.model.request;

public class RegisterDeviceRequest {

	public RegisterDeviceRequest() {
		super();
	}

}
