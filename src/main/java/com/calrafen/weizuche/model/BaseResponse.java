/*
 * Holds a single BaseResponseBody status, read and replaced through its getter and setter.
 */
package com.calrafen.weizuche.model;

public class BaseResponse {
	private BaseResponseBody status;

	public BaseResponseBody getStatus() {
		return status;
	}

	public void setStatus(BaseResponseBody status) {
		this.status = status;
	}
	
}
