package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix of the device's position, made by the
 * stand-in LocationClient from the setting file location.properties.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String time;

	BDLocation(double latitude, double longitude, String addrStr, String time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** The time of the fix, yyyy-MM-dd HH:mm:ss. */
	public String getTime() {
		return time;
	}

	/** The stand-in's fixes are network fixes. */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	/** The accuracy in metres. */
	public float getRadius() {
		return 30f;
	}

	/** Only GPS fixes have a speed. */
	public float getSpeed() {
		return 0f;
	}

	/** Only GPS fixes count satellites. */
	public int getSatelliteNumber() {
		return 0;
	}
}
