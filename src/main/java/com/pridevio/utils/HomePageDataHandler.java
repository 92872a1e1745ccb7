package com.pridevio.utils;

/**
 * 首页数据: what the home page's list (adapter.HomePageAdapter) takes from its host: items of one card
 * type added, all items cleared, the items of one type redrawn.
 */
public interface HomePageDataHandler {

	void addItems(Integer type, Object content);

	void clearItems();

	void refreshItemsOfType(Integer type);
}
