package com.vallavo.datacache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 群组资料缓存（内存）
 */
public class TeamDataCache {

	private static TeamDataCache instance;

	/** team id -> (account -> nickname in that team) */
	private final Map<String, Map<String, String>> memberNicks = new HashMap<String, Map<String, String>>();

	public static synchronized TeamDataCache getInstance() {
		if (instance == null) {
			instance = new TeamDataCache();
		}
		return instance;
	}

	/** The member's nickname in the team, else the user's display name. */
	public String getTeamMemberDisplayName(String tid, String account) {
		String nick = null;
		synchronized (this) {
			Map<String, String> nicks = memberNicks.get(tid);
			if (nicks != null) {
				nick = nicks.get(account);
			}
		}
		return !TextUtils.isEmpty(nick) ? nick : UserInfoCache.getInstance().getUserDisplayName(account);
	}
}
