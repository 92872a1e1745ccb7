// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// one IM message (made by MessageBuilder, or received through the server stand-in).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

public interface IMMessage {

    String getUuid();

    /** the other account (P2P) or the team id, as the signed-in user sees the conversation */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    /** the text of a text message (null for a custom message) */
    String getContent();

    long getTime();

    /** The message's attachment, or null for a plain text message. */
    MsgAttachment getAttachment();

    /** values the sender attached for the receiver; may be null */
    Map<String, Object> getRemoteExtension();

    void setPushContent(String pushContent);

    void setConfig(CustomMessageConfig config);
}
