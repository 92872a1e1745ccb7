// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: builds the IM messages the
// app sends (a custom message carries an attachment to one account or team).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static IMMessage createCustomMessage(final String sessionId, final SessionTypeEnum type,
            final MsgAttachment attachment) {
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
