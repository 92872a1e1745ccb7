// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// one IM message.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface IMMessage {

    /** The message's attachment, or null for a plain text message. */
    MsgAttachment getAttachment();

    /** The text of the push notice the message raises. */
    void setPushContent(String content);
}
