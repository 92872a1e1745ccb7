package com.vallavo.contact.core.model;

import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.item.ContactItemFilter;
import com.vallavo.contact.core.query.IContactDataProvider;
import com.vallavo.contact.core.query.TextQuery;

/**
 * 取一次通讯录数据：从来源按关键字取出，去掉过滤的项，排序后交给 Host
 */
public class ContactDataTask {

	public interface Host {
		void onData(ContactDataTask task, ContactList list, boolean notifyDataSetChanged, int totalResults);

		boolean isCancelled(ContactDataTask task);
	}

	private final TextQuery query;
	private final IContactDataProvider provider;
	private final ContactItemFilter filter;
	private Host host;

	public ContactDataTask(TextQuery query, IContactDataProvider provider, ContactItemFilter filter) {
		this.query = query;
		this.provider = provider;
		this.filter = filter;
	}

	public void setHost(Host host) {
		this.host = host;
	}

	public void run(ContactList list) {
		for (BaseContactItem item : provider.provide(query)) {
			if (filter == null || !filter.filter(item)) {
				list.addItem(item);
			}
		}
		list.refresh();
		if (host != null && !host.isCancelled(this)) {
			host.onData(this, list, true, list.getItems().size());
		}
	}
}
