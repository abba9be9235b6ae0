/*
 * Wraps the outcome of one server call. The calling thread reads code first and casts result only
 * when code is 0, because each call returns a different type.
 */
package com.valrevan.entity;

/**
 * 接口返回：code 0 成功；1 服务器拒绝，message 为原因；
 * 初始为 -1，请求抛出异常时即表示失败（网络错误）
 */
public class SResponse {

	private int code = -1;
	private String message;
	/**
	 * The type depends on the call: Login casts it to Account, SelectDate to a list of History or
	 * OilReport, and VehicleList to Geofence.
	 */
	private Object result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
