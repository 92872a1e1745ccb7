package com.vallavo.contact.core.item;

/**
 * 通讯录列表的一项。调用方用了两组方法名（getItemType/getGroupKey 与 getViewType/getTitle），
 * 列表调前一组，它们默认转给后一组。
 */
public abstract class BaseContactItem {

	public int getItemType() {
		return getViewType();
	}

	/** 分组的键，见 ContactAdapterBase */
	public String getGroupKey() {
		return getTitle();
	}

	public int getViewType() {
		return 0;
	}

	public String getTitle() {
		return null;
	}
}
