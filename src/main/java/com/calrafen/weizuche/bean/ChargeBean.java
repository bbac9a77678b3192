package com.calrafen.weizuche.bean;

//充电桩
public class ChargeBean {
	/**
	 * 充电桩编号
	 */
	public String chargeStationId;
	/**
	 * 充电桩名称
	 */
	public String chargeStationName;
	/**
	 * 充电桩备注
	 */
	public String chargeStationRemark;
	/**
	 * 充电桩经度
	 */
	public String longitude;
	/**
	 * 充电桩纬度
	 */
	public String latitude;
}
