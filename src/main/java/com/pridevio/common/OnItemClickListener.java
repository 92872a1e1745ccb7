package com.pridevio.common;

/**
 * 列表条目点击 (RecyclerView 适配器回调所点条目的位置).
 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
