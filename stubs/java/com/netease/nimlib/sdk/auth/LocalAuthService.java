// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the AuthService NIMClient hands out. There is no IM cloud to check a token with, so any
// non-empty account with a non-empty token is signed in; anything else is refused with
// code 302 (bad login info). The callback runs on the main thread.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalInvocationFuture;

public final class LocalAuthService implements AuthService {

    private static final int CODE_BAD_LOGIN_INFO = 302;

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return LocalInvocationFuture.failed(CODE_BAD_LOGIN_INFO);
        }
        return LocalInvocationFuture.succeeded(info);
    }

    /** Nothing to sign out of: no session is kept. */
    @Override
    public void logout() {
    }
}
