// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a notice from the service (here: a friend request that came in).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

public class SystemMessage {

    private final SystemMessageType type;
    private final String fromAccount;

    public SystemMessage(SystemMessageType type, String fromAccount) {
        this.type = type;
        this.fromAccount = fromAccount;
    }

    public SystemMessageType getType() {
        return type;
    }

    public String getFromAccount() {
        return fromAccount;
    }
}
