package com.vallavo.contact.core.model;

import com.vallavo.contact.core.item.BaseContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录列表的数据，按 ContactAdapterBase 的分组排序
 */
public class ContactAdapter implements ContactList {

	private final ContactAdapterBase groups;
	private final List<BaseContactItem> items = new ArrayList<BaseContactItem>();

	public ContactAdapter(ContactAdapterBase groups) {
		this.groups = groups;
	}

	@Override
	public void addItem(BaseContactItem item) {
		items.add(item);
	}

	@Override
	public void refresh() {
		Collections.sort(items, new Comparator<BaseContactItem>() {
			@Override
			public int compare(BaseContactItem a, BaseContactItem b) {
				return Integer.compare(groups.orderOf(a), groups.orderOf(b));
			}
		});
	}

	@Override
	public List<BaseContactItem> getItems() {
		return items;
	}
}
