// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// watching incoming system messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public interface SystemMessageObserver {

    void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register);
}
