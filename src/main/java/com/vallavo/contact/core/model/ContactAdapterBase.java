package com.vallavo.contact.core.model;

import com.vallavo.contact.core.item.BaseContactItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录分组：每组的键、次序和名字；一项属于 getGroupName 给出的组（默认是它的 getGroupKey），
 * 不属于任何组的排在最后
 */
public abstract class ContactAdapterBase {

	private final Map<String, Integer> orders = new HashMap<String, Integer>();
	private final Map<String, String> names = new HashMap<String, String>();

	protected void addGroup(String id, int order, String name) {
		orders.put(id, order);
		names.put(id, name);
	}

	protected void setGroup(String id, int order, String name) {
		addGroup(id, order, name);
	}

	/** A–Z 按字母各成一组，次序从 order 起 */
	protected void addIndexGroups(int order) {
		for (char c = 'A'; c <= 'Z'; c++) {
			addGroup(String.valueOf(c), order + (c - 'A'), String.valueOf(c));
		}
	}

	protected void setIndex(int order) {
		addIndexGroups(order);
	}

	public String getGroupName(BaseContactItem item) {
		return item.getGroupKey();
	}

	int orderOf(BaseContactItem item) {
		Integer order = orders.get(getGroupName(item));
		return order != null ? order : Integer.MAX_VALUE;
	}
}
