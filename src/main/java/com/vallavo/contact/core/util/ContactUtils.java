package com.vallavo.contact.core.util;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.vallavo.contact.core.model.Contact;

/**
 * 通讯录工具
 */
public class ContactUtils {

	/**
	 * Called once at start. The helpers hold no state, so there is nothing to set up.
	 */
	public static void init() {
	}

	/** 联系人：名字为空时显示账号 */
	public static Contact makeContact(UserInfoProvider.UserInfo user) {
		String name = user.getName();
		return new Contact(user.getAccount(), TextUtils.isEmpty(name) ? user.getAccount() : name);
	}
}
