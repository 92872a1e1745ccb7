package com.pridevio.common;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/**
 * 把 UserInfo 作为云信的用户信息 (账号、名字、头像).
 */
public class UserInfo2ImInfo implements UserInfoProvider.UserInfo {
	private UserInfo userInfo;

	public UserInfo2ImInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String getAccount() {
		return userInfo.account;
	}

	@Override
	public String getName() {
		return !TextUtils.isEmpty(userInfo.pupilRealName) ? userInfo.pupilRealName : userInfo.pupilUsername;
	}

	@Override
	public String getAvatar() {
		return userInfo.pupilHeaderPic;
	}
}
