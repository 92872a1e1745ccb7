package com.vallavo.contact.core.item;

/**
 * 通讯录顶部的“搜索”功能项
 */
public class SearchItem extends BaseContactItem {

	private final String hint;

	public SearchItem(String hint) {
		this.hint = hint;
	}

	@Override
	public String getTitle() {
		return hint;
	}
}
