package com.vallavo.datacache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友缓存：好友来自云信 FriendService，好友增删时（FriendServiceObserve）通知监听者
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

	/** friends that came or went at the IM service: each is told to the listeners as added or deleted */
	private final Observer<List<String>> friendObserver = new Observer<List<String>>() {
		@Override
		public void onEvent(List<String> accounts) {
			List<String> added = new ArrayList<String>();
			List<String> deleted = new ArrayList<String>();
			for (String account : accounts) {
				(NIMClient.getService(FriendService.class).isMyFriend(account) ? added : deleted).add(account);
			}
			if (!added.isEmpty()) {
				notifyChanged(added, false);
			}
			if (!deleted.isEmpty()) {
				notifyChanged(deleted, true);
			}
		}
	};

	public static synchronized TeamMemberCache getInstance() {
		if (instance == null) {
			instance = new TeamMemberCache();
		}
		return instance;
	}

	/** Watches the friends of the signed-in account (after each IM login). */
	public void observeFriends() {
		NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(friendObserver, true);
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

	private void notifyChanged(List<String> accounts, boolean deleted) {
		for (TeamMemberChangeListener listener : new ArrayList<TeamMemberChangeListener>(listeners)) {
			if (deleted) {
				listener.onAccountsDeleted(accounts);
			} else {
				listener.onAccountsAddedOrUpdated(accounts);
			}
		}
	}
}
