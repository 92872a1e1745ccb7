package com.pridevio.common;

/**
 * 接口返回 {flag: 0 成功, msg, data} (JSON 解析).
 */
public class ResultBeanInfo<T> {
	private int flag;
	private String msg;
	private T data;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
