// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// sending and reading messages (NIMClient.getService(MsgService.class)); see LocalNim.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {

    /** Sends the message; resend = it was sent before and failed. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** The messages with these uuids that this device holds. */
    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /** The last limit messages of the conversation, oldest first. */
    InvocationFuture<List<IMMessage>> queryMessageList(String sessionId, SessionTypeEnum sessionType, int limit);

    /** The signed-in account's conversations, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Marks the conversation read. */
    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
