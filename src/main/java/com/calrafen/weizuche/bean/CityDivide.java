package com.calrafen.weizuche.bean;

//按天租车
public class CityDivide {
	/**
	 * 城市编号
	 */
	public String cityId;
	/**
	 * 城市名称
	 */
	public String cityName;
	/**
	 * 拼音
	 */
	public String initial;
	/**
	 * 经度
	 */
	public double longitude;
	/**
	 * 纬度
	 */
	public double latitude;
}
