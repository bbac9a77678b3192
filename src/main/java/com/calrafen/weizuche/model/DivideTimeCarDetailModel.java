package com.calrafen.weizuche.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The details of a car rented by the hour (data of /car/hr/carDetail). It travels to the order
 * confirmation screen as a Serializable extra.
 */
public class DivideTimeCarDetailModel implements Serializable {

	private static final long serialVersionUID = 4907319566071828473L;
	private String carId;
	private String carName;
	private String carBigPic;
	private String sweptVolume;
	private String transmission;
	private String license;
	private String stationId;
	private String stationName;
	private String addressGetCar;
	private ArrayList<UnavailableDate> unavailableDate;

	public String getCarId() {
		return carId;
	}

	public String getCarName() {
		return carName;
	}

	public String getCarBigPic() {
		return carBigPic;
	}

	public String getSweptVolume() {
		return sweptVolume;
	}

	public String getTransmission() {
		return transmission;
	}

	public String getLicense() {
		return license;
	}

	public String getStationId() {
		return stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public String getAddressGetCar() {
		return addressGetCar;
	}

	public ArrayList<UnavailableDate> getUnavailableDate() {
		return unavailableDate;
	}

	/**
	 * The periods when the car can't be rented, both ends as "yyyy-MM-dd HH:mm:ss".
	 */
	public static class UnavailableDate implements Serializable {
		private static final long serialVersionUID = -2403857121547936104L;
		private String startTime;
		private String endTime;

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}
	}
}
