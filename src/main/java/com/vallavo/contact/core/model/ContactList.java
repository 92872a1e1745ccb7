package com.vallavo.contact.core.model;

import com.vallavo.contact.core.item.BaseContactItem;

import java.util.List;

/**
 * 通讯录列表的数据
 */
public interface ContactList {

	void addItem(BaseContactItem item);

	/** 按分组排好序 */
	void refresh();

	List<BaseContactItem> getItems();
}
