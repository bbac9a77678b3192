package com.calrafen.weizuche.model;

import java.io.Serializable;

/**
 * 寻车结果 (data of /carControl/findCar): the car's position (BD-09, "bd09ll"). The screen adds
 * the user's own position as my_latitude and my_longitude before it hands the model to
 * FindCarActivity.
 */
public class VehicleControlModle implements Serializable {

	private static final long serialVersionUID = 2287713406213655089L;
	private double latitude;
	private double longitude;
	private double my_latitude;
	private double my_longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getMy_latitude() {
		return my_latitude;
	}

	public void setMy_latitude(double my_latitude) {
		this.my_latitude = my_latitude;
	}

	public double getMy_longitude() {
		return my_longitude;
	}

	public void setMy_longitude(double my_longitude) {
		this.my_longitude = my_longitude;
	}
}
