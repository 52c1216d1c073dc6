/*
 * Serializable id and name of one home; the id is a String, like the homeId fields of the request
 * classes.
 */
package com.app.model;

import java.io.Serializable;

public class Home implements Serializable {

	private static final long serialVersionUID = 6806392474302110793L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
