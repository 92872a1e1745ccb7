package com.vallavo.datacache;

/**
 * 当前登录的云信账号
 */
public class AccountCache {

	private static String account;

	public static void setAccount(String account) {
		AccountCache.account = account;
	}

	public static String getAccount() {
		return account;
	}
}
