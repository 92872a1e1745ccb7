// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the kind of a conversation.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    /** One-to-one chat. */
    P2P,
    /** Group (team) chat. */
    Team
}
