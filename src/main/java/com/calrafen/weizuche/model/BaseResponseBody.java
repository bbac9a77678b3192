package com.calrafen.weizuche.model;

/**
 * 返回报文的 status 部分: {"code":"ic0001","msg":"成功","success":"true"}
 */
public class BaseResponseBody {
	private String code;
	private String msg;
	private String success;
}
