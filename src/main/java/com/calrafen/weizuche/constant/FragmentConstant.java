/*
 * Fixed tag strings naming the app's five main screens: orders, personal center, time-share
 * rental, daily rental and professional-driver rental.
 */
package com.calrafen.weizuche.constant;

public class FragmentConstant {
	// 订单
	public final static String ORDER_MANAGE_FRAGMENT = "orderManageFragment";
	// 个人中心
	public final static String PERSON_CENTER_FRAGMENT = "personCenterFragment";
	// 分时租车
	public final static String DIVIDE_TIME_FRAGMENT = "divideTimeFragment";
	// 按天租车
	public final static String SELF_DRIVE_FRAGMENT = "selfDriveFragment";
	// 专业司机
	public final static String PROXY_DRIVE_FRAGMENT = "proxyDriveFragment";

}
