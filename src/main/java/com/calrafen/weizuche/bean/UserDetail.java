/*
 * Holds a user's profile, verification states and account balances as strings, plus static label
 * tables for statuses and rejection reasons.
 */
package com.calrafen.weizuche.bean;

//用户信息
public class UserDetail {
	/**
	 * Five account status labels at indices 0 to 4; any index used to look one up must stay in
	 * that range.
	 */
	public static String[] STATUS_INFO = { "资料不全", "待审核", "已验证", "验证失败", "黑名单" };

	public static String[] UNPASS_REASON = { "身份证不通过", "驾照不通过", "身份证驾照都不通过" };

	/**
	 * Four picture review labels, at indices 0 to 3.
	 */
	public static String[] PIC_STATUS = { "待审核", "审核通过", "审核不通过", "资料不全" };
	/**
	 * 家庭住址
	 */
	public String address;
	/**
	 * 身份证审核状态
	 */
	public String idStatus;
	/**
	 * 驾照路径
	 */
	public String driverCardPic;
	/**
	 * 可用余额
	 */
	public String availableFund;
	/**
	 * 性别
	 */
	public String gender;
	/**
	 * 账户状态
	 */
	public String userStatus;
	/**
	 * 电话
	 */
	public String phoneNum;
	/**
	 * 身份证图片路径
	 */
	public String idPic;
	/**
	 * 头像路径
	 */
	public String headPic;
	/**
	 * 紧急联系人
	 */
	public String emergencyPerson;
	/**
	 * 用户姓名
	 */
	public String name;
	/**
	 * 驾照审核状态
	 */
	public String driverStatus;

	/**
	 * 认证失败原因
	 */
	public String appReason;
	/**
	 * 账户状态名
	 */
	public String userStatusName;
	/**
	 * 紧急联系方式
	 */
	public String emergencyPhone;
	/**
	 * 冻结金额
	 */
	public String frozenAmount;
}
