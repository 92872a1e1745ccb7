// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// watching incoming messages and the recent-contacts list (NIMClient.getService(MsgServiceObserve.class)).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {

    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** called with the whole list whenever a conversation changes */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}
