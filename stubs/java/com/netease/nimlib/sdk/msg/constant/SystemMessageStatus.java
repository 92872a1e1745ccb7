// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// what became of a system message (a friend request).
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageStatus {
    init, passed, declined, ignored, expired;

    public int getValue() {
        return ordinal();
    }
}
