package com.calrafen.weizuche.model;

/**
 * 返回报文的 status 部分: {"code":"ic0001","msg":"成功","success":"true"}
 */
public class BaseResponseBody {
	private String code;
	private String msg;
	private String success;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}
}
