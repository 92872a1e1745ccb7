package com.vallavo.datacache;

import java.util.HashSet;
import java.util.Set;

/**
 * 好友账号缓存（内存）
 */
public class TeamMemberCache {

	private static TeamMemberCache instance;

	private final Set<String> accounts = new HashSet<String>();

	public static synchronized TeamMemberCache getInstance() {
		if (instance == null) {
			instance = new TeamMemberCache();
		}
		return instance;
	}

	/** Number of contacts (friend accounts) cached. */
	public synchronized int getMemberCount() {
		return accounts.size();
	}
}
