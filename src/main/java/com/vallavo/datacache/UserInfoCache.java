package com.vallavo.datacache;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云信用户资料缓存（内存）
 */
public class UserInfoCache {

	/** fetchUserInfo failure: the IM service knows no such account. */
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
	 * Looks the profile up (in the cache, else at the IM service, and keeps it) and hands it to
	 * callback (may be null).
	 */
	public void fetchUserInfo(final String account, final RequestCallback<NimUserInfo> callback) {
		NimUserInfo user = getUserInfo(account);
		if (user != null) {
			if (callback != null) {
				callback.onSuccess(user);
			}
			return;
		}
		NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
				.setCallback(new RequestCallback<List<NimUserInfo>>() {
					@Override
					public void onSuccess(List<NimUserInfo> users) {
						if (users.isEmpty()) {
							onFailed(CODE_UNKNOWN_ACCOUNT);
							return;
						}
						synchronized (UserInfoCache.this) {
							UserInfoCache.this.users.put(account, users.get(0));
						}
						if (callback != null) {
							callback.onSuccess(users.get(0));
						}
					}

					@Override
					public void onFailed(int code) {
						if (callback != null) {
							callback.onFailed(code);
						}
					}

					@Override
					public void onException(Throwable exception) {
						if (callback != null) {
							callback.onException(exception);
						}
					}
				});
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

	/** The name the signed-in user gave this friend, or null. */
	public String getAlias(String account) {
		Friend friend = NIMClient.getService(FriendService.class).getFriendByAccount(account);
		return friend != null ? friend.getAlias() : null;
	}

	/** The name to show for the user: the alias given to a friend, else the user's name. */
	public String getUserDisplayName(String account) {
		String alias = getAlias(account);
		return !TextUtils.isEmpty(alias) ? alias : getUserName(account);
	}
}
