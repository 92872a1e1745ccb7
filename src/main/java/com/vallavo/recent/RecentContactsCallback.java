package com.vallavo.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近联系人列表的回调。SessionListFragment 和 ChatListActivity 用了两组方法名：
 * RecentContactsFragment 调前一组，它们默认转给后一组。
 */
public interface RecentContactsCallback {

	default void onRecentContactsLoaded() {
		onContactsLoaded();
	}

	default void onUnreadCountChange(int unreadCount) {
		onUnreadCountChanged(unreadCount);
	}

	default void onItemClick(RecentContact recent) {
		onContactClick(recent);
	}

	/** 附件消息的摘要，null 表示没有 */
	default String getDigestOfAttachment(MsgAttachment attachment) {
		return getAttachmentDigest(attachment);
	}

	/** 取代最后一条消息文字的摘要，null 表示没有 */
	default String getDigestOfTipMsg(RecentContact recent) {
		return getTipDigest(recent);
	}

	default void onContactsLoaded() {
	}

	default void onUnreadCountChanged(int unreadCount) {
	}

	default void onContactClick(RecentContact recent) {
	}

	default String getAttachmentDigest(MsgAttachment attachment) {
		return null;
	}

	default String getTipDigest(RecentContact recent) {
		return null;
	}
}
