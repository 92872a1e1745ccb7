package com.pridevio.utils;

/**
 * 主页卡片列表的数据：按卡片类型加入、刷新、清空
 */
public interface HomePageDataHandler {

	void addItems(Integer type, Object content);

	void clearItems();

	void refreshItemsOfType(Integer type);
}
