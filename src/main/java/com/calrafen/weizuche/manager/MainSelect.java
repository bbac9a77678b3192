package com.calrafen.weizuche.manager;

/*
 * 主界面 ：枚举
 */
public enum MainSelect {
	/**
	 * 自己驾车
	 */
	SELF_DRIVE,
	/**
	 * 分时租车
	 */
	DIVIDE_TIME,
	/**
	 * 订单管理
	 */
	ORDER_MANAGE,
	/**
	 * 代驾车
	 */
	PROXY_DRIVE,
	/**
	 * 个人中心
	 */
	PERSONAL_CENTER
}
