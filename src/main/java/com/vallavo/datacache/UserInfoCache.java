package com.vallavo.datacache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云信用户资料缓存（内存）
 */
public class UserInfoCache {

	/** fetchUserInfo failure: the account is not known on this device. */
	private static final int CODE_UNKNOWN_ACCOUNT = 404;

	private static UserInfoCache instance;

	private final Map<String, NimUserInfo> users = new HashMap<String, NimUserInfo>();

	public static synchronized UserInfoCache getInstance() {
		if (instance == null) {
			instance = new UserInfoCache();
		}
		return instance;
	}

	/** The cached profile, or null. */
	public synchronized NimUserInfo getUserInfo(String account) {
		return users.get(account);
	}

	/**
	 * Looks the profile up and hands it to callback (may be null). There is no IM cloud to ask,
	 * so an account that is not cached fails with CODE_UNKNOWN_ACCOUNT.
	 */
	public void fetchUserInfo(String account, RequestCallback<NimUserInfo> callback) {
		NimUserInfo user = getUserInfo(account);
		if (callback == null) {
			return;
		}
		if (user != null) {
			callback.onSuccess(user);
		} else {
			callback.onFailed(CODE_UNKNOWN_ACCOUNT);
		}
	}

	public synchronized List<NimUserInfo> getAllUsers() {
		return new ArrayList<NimUserInfo>(users.values());
	}

	/** Forgets the cached profiles (after a logout). */
	public synchronized void clear() {
		users.clear();
	}

	/** The user's name, or the account when no name is known. */
	public String getUserName(String account) {
		NimUserInfo user = getUserInfo(account);
		if (user != null && !TextUtils.isEmpty(user.getName())) {
			return user.getName();
		}
		return account;
	}

	/** The name to show for the user. */
	public String getUserDisplayName(String account) {
		return getUserName(account);
	}
}
