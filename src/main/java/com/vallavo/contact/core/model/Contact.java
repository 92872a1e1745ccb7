package com.vallavo.contact.core.model;

/**
 * 一个联系人：云信账号和显示的名字
 */
public class Contact {

	private final String account;
	private final String displayName;

	public Contact(String account, String displayName) {
		this.account = account;
		this.displayName = displayName;
	}

	public String getAccount() {
		return account;
	}

	public String getDisplayName() {
		return displayName;
	}
}
