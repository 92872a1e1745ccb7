package com.vallavo.contact;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

/**
 * 通讯录数据来源（由应用提供）
 */
public interface ContactProvider {

	List<UserInfoProvider.UserInfo> getAllUserInfo();

	int getContactCount();

	String getDisplayName(String account);
}
