package com.pridevio.net.request;

import android.content.Context;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.version.VersionCheckTask;

/**
 * 用户会话助手: the logged-in user of the session (ClientApplication.getSessionManager()) and the
 * app's update check.
 */
public class UserSessionHelper {

	private static UserSessionHelper instance;

	public static synchronized UserSessionHelper getInstance() {
		if (instance == null) {
			instance = new UserSessionHelper();
		}
		return instance;
	}

	/** 当前登录的用户 */
	public UserInfo getUserInfo(Context context) {
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(context);
	}

	/** 检查更新 (自动检查: 只在有新版本时提示) */
	public void checkUpdate(Context context) {
		new VersionCheckTask(context, true).execute();
	}
}
