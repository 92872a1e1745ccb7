// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// watching the signed-in account's friends (NIMClient.getService(FriendServiceObserve.class)).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.Observer;

import java.util.List;

public interface FriendServiceObserve {

    /** called with the accounts that became or stopped being friends */
    void observeFriendChangedNotify(Observer<List<String>> observer, boolean register);
}
