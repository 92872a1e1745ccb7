// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: builds IM messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** A message to the session (an account or a team) that carries the attachment. */
    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, final MsgAttachment attachment) {
        return new IMMessage() {
            private String pushContent;

            public MsgAttachment getAttachment() {
                return attachment;
            }

            public void setPushContent(String content) {
                pushContent = content;
            }
        };
    }
}
