package com.pridevio.view;

import android.view.View;

import com.pridevio.common.BaseInfo;

/**
 * 按位置提供页面: the pages of a pager, built one at a time.
 */
public interface ItemProvider {

	int getCount();

	BaseInfo getInfo(int position);

	long getItemId(int position);

	View createView(int position);
}
