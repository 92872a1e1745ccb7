package com.vallavo.datacache;

import android.content.Context;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.vallavo.contact.ContactProvider;
import com.vallavo.session.SessionProvider;

/**
 * 聊天界面组件的入口：保存应用提供的用户信息、通讯录和会话提供者
 */
public class UIKit {

	private static Context context;
	private static UserInfoProvider userInfoProvider;
	private static ContactProvider contactProvider;
	private static SessionProvider sessionProvider;

	public static void init(Context context, UserInfoProvider userInfoProvider, ContactProvider contactProvider) {
		UIKit.context = context.getApplicationContext();
		UIKit.userInfoProvider = userInfoProvider;
		UIKit.contactProvider = contactProvider;
	}

	public static void setSessionProvider(SessionProvider provider) {
		sessionProvider = provider;
	}

	/** The signed-in IM account; kept in AccountCache. */
	public static void setAccount(String account) {
		AccountCache.setAccount(account);
	}
}
