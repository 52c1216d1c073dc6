// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): a fix taken from Android's own
// LocationManager by the LocationClient stand-in. No address lookup is done, so getAddrStr() is null.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.location.Location;

/**
 * Copies an Android Location into final fields when it is built: the time becomes a "yyyy-MM-dd
 * HH:mm:ss" string, and the satellite count comes from the fix's "satellites" extra, or 0 when
 * there are no extras.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final String time;
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float speed;
	private final int satelliteNumber;

	BDLocation(Location fix, int locType) {
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
		this.locType = locType;
		this.latitude = fix.getLatitude();
		this.longitude = fix.getLongitude();
		this.radius = fix.getAccuracy();
		this.speed = fix.getSpeed();
		this.satelliteNumber = fix.getExtras() != null ? fix.getExtras().getInt("satellites") : 0;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getAddrStr() {
		return null;
	}
}
