package com.calrafen.weizuche.bean;

/**
 * 可租车辆
 * 
 */
public class RentCarBean {
	/**
	 * 车编号
	 */
	public String carId;
	/**
	 * 车名
	 */
	public String carName;
	/**
	 * 车牌
	 */
	public String license;
	/**
	 * 车站编号
	 */
	public String stationId;
	/**
	 * 车站名称
	 */
	public String stationName;
	/**
	 * 车图片
	 */
	public String carPic;
	/**
	 * 车经度
	 */
	public String longitude;
	/**
	 * 车纬度
	 */
	public String latitude;
	/**
	 * 距离地理位置
	 */
	public String distance;
	/**
	 * 日租金
	 */
	public String dayPrice;
	/**
	 * 小时租金
	 */
	public String hourPrice;
	/**
	 * 排量
	 */
	public String sweptVolume;
	/**
	 * 变速箱
	 */
	public String transmission;
	/**
	 * 品牌名
	 */
	public String brandName;
	/**
	 * 车系名
	 */
	public String seriesName;
	

}
