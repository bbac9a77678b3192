package com.calrafen.weizuche.bean;

//优惠券
public class Coupon {
	/**
	 * 优惠券可使用开始时间
	 */
	public String couponAvailStart;
	/**
	 * 优惠券可使用结束时间
	 */
	public String couponAvailEnd;
	/**
	 * 优惠券编号
	 */
	public String couponId;
	/**
	 * 优惠券代码
	 */
	public String couponCode;
	/**
	 * 优惠券名称
	 */
	public String couponName;
	/**
	 * 优惠券
	 */
	public String couponInfo;
}
