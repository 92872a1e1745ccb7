// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// turns the JSON of a received attachment back into the app's attachment object.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {

    MsgAttachment parse(String json);
}
