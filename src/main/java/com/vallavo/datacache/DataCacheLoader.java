package com.vallavo.datacache;

/**
 * 登录后建立数据缓存
 */
public class DataCacheLoader {

	/**
	 * Builds the caches after an IM login: the signed-in user's profile is fetched from the IM
	 * service and the friends are watched; other users and teams come as the screens ask for them.
	 */
	public static void load() {
		UserInfoCache.getInstance().fetchUserInfo(AccountCache.getAccount(), null);
		TeamMemberCache.getInstance().observeFriends();
		TeamDataCache.getInstance();
	}
}
