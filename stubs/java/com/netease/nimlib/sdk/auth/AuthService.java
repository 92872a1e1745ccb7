// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// signing in to and out of the IM service (NIMClient.getService(AuthService.class)).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {

    /** Signs the account in; the outcome goes to the callback set on the returned future. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
