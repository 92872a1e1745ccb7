// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a friend of the signed-in account.
package com.netease.nimlib.sdk.friend.model;

public class Friend {

    private final String account;
    private final String alias;

    public Friend(String account, String alias) {
        this.account = account;
        this.alias = alias;
    }

    public String getAccount() {
        return account;
    }

    /** the name the signed-in user gave this friend, or null */
    public String getAlias() {
        return alias;
    }
}
