package com.vallavo.datacache;

/**
 * 登录后建立数据缓存
 */
public class DataCacheLoader {

	/**
	 * Builds the caches after an IM login. They start empty: there is no IM cloud to load
	 * users, friends or teams from.
	 */
	public static void load() {
		UserInfoCache.getInstance();
		TeamMemberCache.getInstance();
		TeamDataCache.getInstance();
	}
}
