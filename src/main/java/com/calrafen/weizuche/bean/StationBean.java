package com.calrafen.weizuche.bean;

//车站
public class StationBean {
	/**
	 * 车站名称
	 */
	public String stationName;
	/**
	 * 车站编号
	 */
	public String stationId;
	/**
	 * 车站经度
	 */
	public String longitude;
	/**
	 * 车站纬度
	 */
	public String latitude;
}
