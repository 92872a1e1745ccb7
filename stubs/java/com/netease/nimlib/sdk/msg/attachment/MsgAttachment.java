// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the payload of a non-text IM message.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {

    /** The attachment as JSON; send = the form sent over the wire. */
    String toJson(boolean send);
}
