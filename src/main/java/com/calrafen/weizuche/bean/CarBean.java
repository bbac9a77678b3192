/*
 * Describes one car in a rental listing: every detail, including prices, arrives as a String
 * field, and the periods when the car is already booked are kept as a list of start and end pairs
 * in UnavailableDate objects.
 */
package com.calrafen.weizuche.bean;

import java.util.ArrayList;

//我要租车
public class CarBean {
	/**
	 * 品牌名称
	 */
	public String brandName;

	/**
	 * 车系名称
	 */
	public String seriesName;

	/**
	 * 车名称
	 */
	public String carName;
	/**
	 * 变速箱
	 */
	public String transmission;
	/**
	 * 燃料
	 */
	public String fuel;

	/**
	 * 日租价格
	 */
	public String dayPrice;
	/**
	 * 全价
	 */
	public String totalPrice;
	/**
	 * 排量
	 */
	public String sweptVolume;
	/**
	 * 是否有GPS
	 */
	public String gps;
	/**
	 * 车编号
	 */
	public String carId;
	/**
	 * 取车地址
	 */
	public String addressGetCar;
	/**
	 * 小时租价格
	 */
	public String hourPrice;
	/**
	 * 左侧车图片
	 */
	public String carBigPic;
	/**
	 * 右侧图片
	 */
	public String reverseImage;
	/**
	 * 定金
	 */
	public String earnestPrice;
	/**
	 * 车站名称
	 */
	public String stationName;
	/**
	 * 车容量
	 */
	public String capacity;
	/**
	 * 车站编号
	 */
	public String stationId;
	/**
	 * 车被租使用时间
	 */
	public ArrayList<UnavailableDate> unavailableDate;

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show in this bean;
	 * it is null until set.
	 */
	public ArrayList<UnavailableDate> getUnavailableDate() {
		return unavailableDate;
	}

	public void setUnavailableDate(ArrayList<UnavailableDate> unavailableDate) {
		this.unavailableDate = unavailableDate;
	}

	/**
	 * Non-static inner class: creating one needs an enclosing CarBean instance, as in car.new
	 * UnavailableDate().
	 */
	public class UnavailableDate {
		/**
		 * 租车开始时间
		 */
		public String startTime;
		/**
		 * 租车结束时间
		 */
		public String endTime;

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}

}
