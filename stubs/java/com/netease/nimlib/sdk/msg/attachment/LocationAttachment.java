// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a shared place; no message of this build carries one (the app only tells it apart from its own attachments).
package com.netease.nimlib.sdk.msg.attachment;

public class LocationAttachment implements MsgAttachment {

    @Override
    public String toJson(boolean send) {
        return "{}";
    }
}
