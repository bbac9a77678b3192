package com.calrafen.weizuche.bean;

public class OrderDetailBean {
	/**
	 * 支付方式
	 */
	public String payWay;
	/**
	 * 总价
	 */
	public String orderAmount;
	/**
	 * 车图片
	 */
	public String carPic;
	/**
	 * 已出租中使用
	 */
	public String useCar;
	/**
	 * 交易日期
	 */
	public String tradeDate;
	/**
	 * 车站编号
	 */
	public String stationId;
	/**
	 * 已支付金额
	 */
	public String paidMoney;
	/**
	 * 车编号
	 */
	public String carId;
	/**
	 * 还车时间
	 */
	public String returnCarDate;
	/**
	 * 车牌号
	 */
	public String license;
	/**
	 * 车站名称
	 */
	public String stationName;
	/**
	 * 提车时间
	 */
	public String pickCarDate;
	/**
	 * 单价
	 */
	public String price;
	/**
	 * 变速箱
	 */
	public String transmission;
	/**
	 * 排量
	 */
	public String sweptVolume;
	/**
	 * 订单号
	 */
	public String orderNumber;
	/**
	 * 订单状态名
	 */
	public String orderStatusName;
	/**
	 * 车型名称
	 */
	public String carName;
	public String orderId;
	/**
	 * 订单状态码
	 */
	public String orderStatusCode;
	/**
	 * 需支付金额
	 */
	public String needPay;
	/**
	 * 车站地址
	 */
	public String stationAddress;

}
