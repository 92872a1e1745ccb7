package com.pridevio.common;

/**
 * "我的" 页的功能项.
 */
public class FunctionItem {
	public int id;
	public int iconRes;
	public String title;

	public FunctionItem(int id, int iconRes, String title) {
		this.id = id;
		this.iconRes = iconRes;
		this.title = title;
	}
}
