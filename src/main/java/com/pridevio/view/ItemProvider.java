package com.pridevio.view;

import android.view.View;

import com.pridevio.common.BaseInfo;

/**
 * 分页显示的条目来源: 条目数、条目和它的页面. The implementers name the item and its page differently
 * (getItem/getView, getInfo/createView): each name hands on to the other.
 */
public interface ItemProvider {
	int getCount();

	long getItemId(int position);

	default BaseInfo getItem(int position) {
		return getInfo(position);
	}

	default BaseInfo getInfo(int position) {
		return getItem(position);
	}

	default View getView(int position) {
		return createView(position);
	}

	default View createView(int position) {
		return getView(position);
	}
}
