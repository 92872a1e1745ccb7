// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: the message service.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgService {

    /** Sends the message; resend = it was sent before and failed. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);
}
