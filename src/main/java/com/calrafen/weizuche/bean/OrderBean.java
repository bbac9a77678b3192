package com.calrafen.weizuche.bean;

//支付
public class OrderBean {
	/**
	 * 支付方式
	 */
	public String payWay;
	/**
	 * 车型id
	 */
	public String carTypeId;
	/**
	 * 总价
	 */
	public String orderAmount;
	/**
	 * 车图片
	 */
	public String carPic;
	/**
	 * 企业账户金额
	 */
	public String availableFund;
	/**
	 * 车数量
	 */
	public String carQuantity;
	/**
	 * 交易号
	 */
	public String tn;
	/**
	 * 已支付金额
	 */
	public String paidMoney;
	/**
	 * 车站编号
	 */
	public String stationId;
	/**
	 * 还车时间
	 */
	public String returnCarDate;
	/**
	 * 订单状态码
	 */
	public String orderStatusCode;
	/**
	 * 车站名称
	 */
	public String stationName;
	/**
	 * 提车下单日期
	 */
	public String pickCarDate;
	/**
	 * 订单状态名称
	 */
	public String orderStatusName;
	/**
	 * 车型名称
	 */
	public String carTypeName;
	/**
	 * 订单日期
	 */
	public String orderDate;
	/**
	 * 订单编号
	 */
	public String orderId;
	/**
	 * 订单号
	 */
	public String orderNumber;
	/**	
	 * 需支付金额
	 */
	public String needPay;

}
