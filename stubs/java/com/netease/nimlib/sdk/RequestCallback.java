// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the callback of an asynchronous SDK request. No IM cloud is behind this stand-in.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T result);

    /** The request was refused; code tells why (see the service that answered). */
    void onFailed(int code);

    void onException(Throwable exception);
}
