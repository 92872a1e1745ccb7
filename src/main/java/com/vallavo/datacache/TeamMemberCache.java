package com.vallavo.datacache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友缓存：好友来自云信 FriendService，好友增删时通知监听者
 */
public class TeamMemberCache {

	/** 两个调用方用了两组方法名，都在这里 */
	public interface TeamMemberChangeListener {
		default void onAccountsAddedOrUpdated(List<String> accounts) {
			onAccountsAdded(accounts);
		}

		default void onAccountsDeleted(List<String> accounts) {
		}

		default void onAccountsAddedToBlackList(List<String> accounts) {
		}

		default void onAccountsRemovedFromBlackList(List<String> accounts) {
			onAccountsRestored(accounts);
		}

		default void onAccountsAdded(List<String> accounts) {
		}

		default void onAccountsUpdated(List<String> accounts) {
		}

		default void onAccountsRestored(List<String> accounts) {
		}
	}

	private static TeamMemberCache instance;

	private final List<TeamMemberChangeListener> listeners = new ArrayList<TeamMemberChangeListener>();

	public static synchronized TeamMemberCache getInstance() {
		if (instance == null) {
			instance = new TeamMemberCache();
		}
		return instance;
	}

	/** Number of contacts (friends). */
	public int getMemberCount() {
		return NIMClient.getService(FriendService.class).getFriendAccounts().size();
	}

	public void registerChangeListener(TeamMemberChangeListener listener, boolean register) {
		if (register) {
			listeners.add(listener);
		} else {
			listeners.remove(listener);
		}
	}

	public void registerListener(TeamMemberChangeListener listener, boolean register) {
		registerChangeListener(listener, register);
	}

	/** Tells the listeners that these friends were added or deleted. */
	public void notifyChanged(List<String> accounts, boolean deleted) {
		for (TeamMemberChangeListener listener : new ArrayList<TeamMemberChangeListener>(listeners)) {
			if (deleted) {
				listener.onAccountsDeleted(accounts);
			} else {
				listener.onAccountsAddedOrUpdated(accounts);
			}
		}
	}
}
