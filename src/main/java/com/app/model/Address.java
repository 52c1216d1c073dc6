/*
 * Plain holder for a latitude and longitude pair, both stored as float.
 */
package com.app.model;

public class Address {
	private float lat;
	private float lng;

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

}
