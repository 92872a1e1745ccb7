// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the handle an asynchronous SDK request returns; its outcome goes to the callback set on it.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
