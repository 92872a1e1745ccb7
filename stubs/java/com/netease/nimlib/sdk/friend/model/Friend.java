// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a friend of the signed-in account (FriendService keeps them by account).
package com.netease.nimlib.sdk.friend.model;

public class Friend {

    private final String alias;

    public Friend(String alias) {
        this.alias = alias;
    }

    /** the name the signed-in user gave this friend, or null */
    public String getAlias() {
        return alias;
    }
}
