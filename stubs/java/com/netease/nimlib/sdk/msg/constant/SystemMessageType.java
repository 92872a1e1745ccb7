// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the kind of a system message.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    /** someone asks to become a friend */
    AddFriend
}
