package com.calrafen.weizuche.bean;

//用户
public class User {
	/**
	 * 用户id
	 */
	public String id;
	/**
	 * 用户名
	 */
	public String userName;
	/**
	 * 电话
	 */
	public String phone;
	/**
	 * 性别
	 */
	public String gender;
	/**
	 * 是否认证
	 */
	public String status;
	/**
	 * 密码
	 */
	public String pwd;
	/**
	 * 头像
	 */
	public String headPic;
	
}
