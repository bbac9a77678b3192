/*
 * Serializable model of a car shown on a map: coordinates, id, name, year, price, transmission,
 * shop, distance, picture, a count and two int times. The two constructors fill different subsets,
 * so fields a constructor skips keep their defaults. A static list is filled with four sample cars
 * when the class is initialised and is shared by all code that reads it.
 */
package com.calrafen.weizuche.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapCarDetailModel implements Serializable{

	private static final long serialVersionUID = -3884347336308928316L;
	
	private double latitude;
	private double longitude;
	public String id;
	public String name;
	public String price;
	public String distance;
	public String shop;
	public String transimission;
	public String year;
	public String pic;
	public int nums;
	/**
	 * Stored as plain ints, not as strings like the times in UnavailableDate; this class fixes no
	 * unit for them.
	 */
	public int start_time;
	public int stop_time;
	
	public MapCarDetailModel() {
		super();
	}

	/**
	 * Sets distance and the two times; latitude and longitude stay 0.0, year stays null and nums
	 * stays 0.
	 */
	public MapCarDetailModel(String id,
			String name, String price, String transimission, String shop,
			String distance, String pic,int start_time,int stop_time) {
		super();
		this.name = name;
		this.price = price;
		this.transimission = transimission;
		this.shop = shop;
		this.distance = distance;
		this.id = id;
		this.pic = pic;
		this.start_time = start_time;
		this.stop_time  = stop_time;
	}

	/**
	 * Sets coordinates, year and nums; distance stays null and start_time and stop_time stay 0.
	 * The argument order is latitude, longitude, id, year, name, price, transimission, shop, pic,
	 * nums, which the static entries below follow.
	 */
	public MapCarDetailModel(double latitude, double longitude, String id, String year, String name, String price, String transimission, String shop,
			String pic, int nums) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.year = year;
		this.name = name;
		this.price = price;
		this.transimission = transimission;
		this.shop = shop;
		this.id = id;
		this.pic = pic;
		this.nums = nums;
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

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTransimission() {
		return transimission;
	}

	public void setTransimission(String transimission) {
		this.transimission = transimission;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getStop_time() {
		return stop_time;
	}

	public void setStop_time(int stop_time) {
		this.stop_time = stop_time;
	}

	/**
	 * Public and static, so any caller can add to it or clear it and every other reader sees the
	 * change; the static block below fills it once when the class is first initialised.
	 */
	public static  List<MapCarDetailModel> infos = new ArrayList<MapCarDetailModel>();
	static {
		// Each entry uses the ten-argument constructor, so distance is null and both times are 0
		// for all four.
		infos.add(new MapCarDetailModel(34.242952, 108.972171, "002", "2018", "雷克萨斯","200元/日均", "1.6L自动", "微租车公司西二旗店", "http://img3.bitautoimg.com/autoalbum/files/20120306/916/0639229168_5.jpg", 180));
		infos.add(new MapCarDetailModel(34.242852, 108.973171, "003", "2013", "阿斯顿马丁","280元/日均", "7.2L自动", "微租车公司西二旗店","http://img3.bitautoimg.com/autoalbum/files/20131203/945/15531394598201_3033190_4.JPG",3));
		infos.add(new MapCarDetailModel(34.242952, 108.972171, "004", "2010", "劳斯莱斯幻影","500元/日均", "1.8L自动", "微租车公司西二旗店", "http://img1.bitautoimg.com/autoalbum/files/20120306/291/0501122918_5.jpg",12));
		infos.add(new MapCarDetailModel(34.242152, 108.972171, "005", "2028", "奇瑞QQ","999元/日均", "5.0L自动", "微租车公司西二旗店", "http://img2.bitautoimg.com/autoalbum/files/20121211/971/0523459715_5.jpg",1000));
	}
	
	
}
