package com.vallavo.contact;

import com.vallavo.contact.core.item.BaseContactItem;
import com.vallavo.contact.core.viewholder.ContactItemHolder;

import java.util.List;

/**
 * 通讯录顶部的功能项（搜索、好友请求、讨论组……）。AddFriendActivity 与 ContactActivity 用了两组方法名：
 * 列表调前一组，它们默认转给后一组。
 */
public interface ContactListener {

	default Class<? extends ContactItemHolder<? extends BaseContactItem>> getViewHolderClass() {
		return getHolderType();
	}

	default List<BaseContactItem> getFuncItems() {
		return getItems();
	}

	default void onFuncItemClick(BaseContactItem item) {
		onItemClick(item);
	}

	default Class<? extends ContactItemHolder<? extends BaseContactItem>> getHolderType() {
		return null;
	}

	default List<BaseContactItem> getItems() {
		return null;
	}

	default void onItemClick(BaseContactItem item) {
	}
}
