// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// one conversation in the recent-contacts list: its last message and how many are unread.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {

    String getContactId();

    SessionTypeEnum getSessionType();

    /** uuid of the last message */
    String getRecentMessageId();

    /** text of the last message */
    String getContent();

    /** attachment of the last message, null for text */
    MsgAttachment getAttachment();

    long getTime();

    int getUnreadCount();
}
