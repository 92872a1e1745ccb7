// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// a listener the SDK calls with each new event (on the main thread).
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {

    void onEvent(T event);
}
