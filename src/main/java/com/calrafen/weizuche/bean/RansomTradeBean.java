package com.calrafen.weizuche.bean;

//钱包
public class RansomTradeBean {
	/**
	 * 交易编号
	 */
	public String tradId;
	/**
	 * 交易编号
	 */
	public String tradNum;
	/**
	 * 金额
	 */
	public String money;
	/**
	 * 冻结金额
	 */
	public String freezingFunding;
	/**
	 * 可用金额
	 */
	public String availableFunds;
	/**
	 * 账户类型
	 */
	public String accountType;
	/**
	 * 帐号
	 */
	public String accountNumber;
	/**
	 * 账户状态（冻结，解冻）
	 */
	public String accountStatus;
	/**
	 * 帐号名称
	 */
	public String accountName;
}
