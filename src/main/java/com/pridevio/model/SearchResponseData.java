package com.pridevio.model;

import java.util.List;

/**
 * 搜索/选择结果列表.
 */
public class SearchResponseData {
	private List<IData> list;

	public List<IData> getList() {
		return list;
	}

	public void setList(List<IData> list) {
		this.list = list;
	}
}
