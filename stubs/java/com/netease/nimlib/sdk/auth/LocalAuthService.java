// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the AuthService NIMClient hands out. There is no IM cloud to check a token with, so any
// non-empty account with a non-empty token is signed in; anything else is refused with
// CODE_BAD_LOGIN_INFO. The callback runs on the main thread. The signed-in account is kept
// until logout().
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.LocalInvocationFuture;

public final class LocalAuthService implements AuthService {

    /** Refusal code: the account or the token is missing. */
    public static final int CODE_BAD_LOGIN_INFO = 302;

    private volatile String account;

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return LocalInvocationFuture.failed(CODE_BAD_LOGIN_INFO);
        }
        account = info.getAccount();
        return LocalInvocationFuture.succeeded(info);
    }

    @Override
    public void logout() {
        account = null;
    }

    /** The signed-in account, or null. */
    public String getAccount() {
        return account;
    }
}
