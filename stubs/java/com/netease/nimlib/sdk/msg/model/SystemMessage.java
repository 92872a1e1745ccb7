// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a notice from the service (here: a friend request that came in).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public class SystemMessage {

    private final SystemMessageType type;

    public SystemMessage(SystemMessageType type) {
        this.type = type;
    }

    public SystemMessageType getType() {
        return type;
    }
}
