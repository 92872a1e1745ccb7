package com.vallavo.reminder;

/**
 * 一个未读提醒：0 会话未读消息，1 好友请求
 */
public class ReminderItem {

	private final int id;
	private int unread;

	ReminderItem(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getUnread() {
		return unread;
	}

	void setUnread(int unread) {
		this.unread = unread;
	}
}
