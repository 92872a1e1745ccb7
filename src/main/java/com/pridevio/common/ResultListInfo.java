package com.pridevio.common;

import java.util.List;

/**
 * 接口返回 {flag: 0 成功, msg, data: [...]} (JSON 解析).
 */
public class ResultListInfo<T> {
	private int flag;
	private String msg;
	private List<T> data;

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

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
