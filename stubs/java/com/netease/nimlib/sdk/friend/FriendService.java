// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the signed-in account's friends, as the server stand-in keeps them.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.List;

public interface FriendService {

    /** null when the account is not a friend */
    Friend getFriendByAccount(String account);

    boolean isMyFriend(String account);

    List<String> getFriendAccounts();

    InvocationFuture<Void> deleteFriend(String account);

    /** the name the signed-in user gives this friend ("" = none) */
    InvocationFuture<Void> updateFriendAlias(String account, String alias);
}
