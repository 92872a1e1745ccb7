package com.pridevio.common;

/**
 * 列表项的单击: the position of the item clicked.
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
