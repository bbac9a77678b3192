package com.calrafen.weizuche.model;

/**
 * A station where the car may be returned (one element of the data of /location/returnStations).
 */
public class DivideTimeCarStationsModel {
	public String stationId;
	private String stationName;
	private String address;
	private double latitude;
	private double longitude;

	public String getStationName() {
		return stationName;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
