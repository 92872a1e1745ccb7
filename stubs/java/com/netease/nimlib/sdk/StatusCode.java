// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the state of the connection to the IM service.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED,
    /** the token was refused: signing in again without a new one would fail too */
    PWD_ERROR;

    public boolean wontAutoLogin() {
        return this == PWD_ERROR;
    }
}
