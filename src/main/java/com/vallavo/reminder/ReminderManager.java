package com.vallavo.reminder;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读数提醒：会话未读消息数和好友请求数变化时通知各界面的角标
 */
public class ReminderManager {

	public static final int ID_SESSION = 0;
	public static final int ID_FRIEND_REQUEST = 1;

	/** 两个调用方用了两组方法名，都在这里 */
	public interface ReminderListener {
		default void onUnreadNumChanged(ReminderItem item) {
			onUnreadChanged(item);
		}

		default void onUnreadChanged(ReminderItem item) {
		}
	}

	private static ReminderManager instance;

	private final ReminderItem session = new ReminderItem(ID_SESSION);
	private final ReminderItem friendRequest = new ReminderItem(ID_FRIEND_REQUEST);
	private final List<ReminderListener> listeners = new ArrayList<ReminderListener>();

	public static synchronized ReminderManager getInstance() {
		if (instance == null) {
			instance = new ReminderManager();
		}
		return instance;
	}

	public void updateSessionUnreadNum(int unread) {
		update(session, unread);
	}

	public void updateUnreadCount(int unread) {
		updateSessionUnreadNum(unread);
	}

	public void setSystemMessageUnreadCount(int unread) {
		update(friendRequest, unread);
	}

	public void updateFriendRequestUnread(int unread) {
		setSystemMessageUnreadCount(unread);
	}

	private void update(ReminderItem item, int unread) {
		item.setUnread(unread);
		for (ReminderListener listener : new ArrayList<ReminderListener>(listeners)) {
			listener.onUnreadNumChanged(item);
		}
	}

	public void registerListener(ReminderListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void registerReminderListener(ReminderListener listener) {
		registerListener(listener);
	}

	public void unregisterListener(ReminderListener listener) {
		listeners.remove(listener);
	}
}
