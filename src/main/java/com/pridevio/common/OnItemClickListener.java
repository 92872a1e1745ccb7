package com.pridevio.common;

/**
 * 列表项点击
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
