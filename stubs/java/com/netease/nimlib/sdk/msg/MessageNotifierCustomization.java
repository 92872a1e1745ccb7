// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// lets the app word the status-bar notice of a new IM message.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageNotifierCustomization {

    /** Text of the notice; null = the SDK's own wording. */
    String makeNotifyContent(String sessionId, IMMessage message);

    /** Ticker line of the notice; null = the SDK's own wording. */
    String makeTicker(String sessionId, IMMessage message);
}
