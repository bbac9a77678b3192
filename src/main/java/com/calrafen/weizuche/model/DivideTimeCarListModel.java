/*
 * Serializable model of a rentable car in a list: position, identifiers, display strings such as
 * name, picture, hourly price, distance and station, a count, and a list of UnavailableDate
 * periods. UnavailableDate can travel both by Java serialization and by Android Parcel, writing
 * and reading its two strings in the same order. Each instance also carries an infos list of more
 * cars, while the static carlist is one list shared by the whole process.
 */
package com.calrafen.weizuche.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DivideTimeCarListModel implements Serializable{

	private static final long serialVersionUID = -3884347336308928316L;
	
	/**
	 * Private, unlike most fields, and set only by the first constructor or the setters; otherwise
	 * they stay 0.0.
	 */
	private double latitude;
	private double longitude;
	public String carId;
	public String carName;                                       //汽车名称
	public String carPic;                                        //车照片
	public String hourPrice;                                     //小时价格
	public String distance;                                      //与当前地点的距离
	public String stationName;                                   //所属网点名称
	public String stationId;
	public String transmission;                                  //排量
	public int nums;
	/**
	 * Null unless given to the first constructor or to setUnavailableDate.
	 */
	public ArrayList<UnavailableDate> unavailableDate;//不可租赁的时间段  数组
	/**
	 * Static nested class, so it holds no reference to the outer car and can be parcelled on its
	 * own.
	 */
	public static class UnavailableDate implements Parcelable, Serializable {

		public String startTime;
		public String endTime;

		/**
		 * Returns an empty string instead of null, so callers can use the value without a null
		 * check; the field itself stays null.
		 */
		public String getStart_time() {
			if (startTime == null) {
				return "";
			}			
			return startTime;
		}

		public void setStart_time(String start_time) {
			this.startTime = start_time;
		}

		public String getStop_time() {
			if (endTime == null) {
				return "";
			}
			return endTime;
		}

		public void setStop_time(String stop_time) {
			this.endTime = stop_time;
		}

		/**
		 * Returns 0 because the parcel holds only strings and no file descriptors.
		 */
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel out, int flag) {
			out.writeString(startTime);
			out.writeString(endTime);
		}
		
	    /**
	     * Parcelable requires this public static CREATOR; it rebuilds entries through the Parcel
	     * constructor and sizes arrays for typed reads.
	     */
	    public static final Parcelable.Creator<UnavailableDate> CREATOR = new Creator<UnavailableDate>() {
		    @Override
			public UnavailableDate[] newArray(int size) {
		    	return new UnavailableDate[size];
			}
		    @Override
			public UnavailableDate createFromParcel(Parcel in) {
		    	return new UnavailableDate(in);
			}
		};
		
		/**
		 * The only constructor; Gson and deserialization build instances without it. It reads
		 * startTime then endTime, matching writeToParcel.
		 */
		public UnavailableDate(Parcel in) {
			startTime = in.readString();
			endTime = in.readString();
		}
	}
	
	public DivideTimeCarListModel() {
		super();
	}

	/**
	 * Leaves distance and stationId null.
	 */
	public DivideTimeCarListModel(double latitude, double longitude,
			String carId, String carName, String hourPrice, String transmission, String stationName,
			String carPic, int nums,ArrayList<UnavailableDate> unavailableDate) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.carName = carName;
		this.hourPrice = hourPrice;
		this.transmission = transmission;
		this.stationName = stationName;
		this.carId = carId;
		this.carPic = carPic;
		this.nums = nums;
		this.unavailableDate = unavailableDate;
	}
	
	/**
	 * Leaves latitude and longitude at 0.0, nums at 0 and unavailableDate null.
	 */
	public DivideTimeCarListModel(String carId, String carName,
			String hourPrice, String transmission, String stationName,
			String distance, String carPic) {
		super();
		this.carName = carName;
		this.hourPrice = hourPrice;
		this.transmission = transmission;
		this.stationName = stationName;
		this.distance = distance;
		this.carId = carId;
		this.carPic = carPic;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}


	public String getHourPrice() {
		return hourPrice;
	}

	public void setHourPrice(String hourPrice) {
		this.hourPrice = hourPrice;
	}

	public String getTransmission() {
		return transmission;
	}

	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCarPic() {
		return carPic;
	}

	public void setCarPic(String carPic) {
		this.carPic = carPic;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

    public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
	this.stationId = stationId;
	}

	public ArrayList<UnavailableDate> getUnavailableDate() {
		return unavailableDate;
	}

	public void setUnavailableDate(ArrayList<UnavailableDate> unavailableDate) {
		this.unavailableDate = unavailableDate;
	}
	
	/**
	 * A list for each instance, empty at construction, exposed as getDivideTimeCarList and
	 * setDivideTimeCarList rather than under its own name.
	 */
	public List<DivideTimeCarListModel> infos = new ArrayList<DivideTimeCarListModel>();

	public List<DivideTimeCarListModel> getDivideTimeCarList() {
		return infos;
	}

	public void setDivideTimeCarList(List<DivideTimeCarListModel> infos) {
		this.infos = infos;
	}
	
	/**
	 * Static, so one list is shared by every instance and every caller; items added anywhere stay
	 * visible until removed.
	 */
	public static  List<DivideTimeCarListModel> carlist = new ArrayList<DivideTimeCarListModel>();

}
