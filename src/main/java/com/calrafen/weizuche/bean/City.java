package com.calrafen.weizuche.bean;

//城市
public class City {
	/**
	 * 城市名称
	 */
	public String cityName;
	/**
	 * 城市编号
	 */
	public String cityId;
	/**
	 * 城市经度
	 */
	public double longitude;
	/**
	 * 城市纬度
	 */
	public double latitude;
	/**
	 * 城市首字母
	 */
	public String initial;

}
