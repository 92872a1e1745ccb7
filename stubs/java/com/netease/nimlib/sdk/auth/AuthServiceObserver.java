// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// watching the connection state (NIMClient.getService(AuthServiceObserver.class)).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {

    /** Adds (register) or removes the observer; a new one is told the current state at once. */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
