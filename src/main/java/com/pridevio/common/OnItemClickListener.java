package com.pridevio.common;

/**
 * 列表项点击 (按位置)
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
