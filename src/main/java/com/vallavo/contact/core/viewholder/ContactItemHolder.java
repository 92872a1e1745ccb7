package com.vallavo.contact.core.viewholder;

import android.view.LayoutInflater;
import android.view.View;

import com.vallavo.contact.core.adapter.ContactViewHolder;
import com.vallavo.contact.core.item.BaseContactItem;

/**
 * 功能项一行的视图，由列表按类名创建（需要无参构造）。调用方用了两组方法名（inflate/refresh 与
 * createView/bindView）：列表调前一组，它们默认转给后一组。
 */
public abstract class ContactItemHolder<T extends BaseContactItem> {

	public View inflate(LayoutInflater inflater) {
		return createView(inflater);
	}

	public void refresh(ContactViewHolder holder, int position, T item) {
		bindView(holder, position, item);
	}

	public View createView(LayoutInflater inflater) {
		return null;
	}

	public void bindView(ContactViewHolder holder, int position, T item) {
	}
}
