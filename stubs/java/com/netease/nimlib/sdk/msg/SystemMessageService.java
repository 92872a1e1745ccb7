// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the unread count of system messages (friend requests that came in).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SystemMessageType;

import java.util.List;

public interface SystemMessageService {

    int querySystemMessageUnreadCountByType(List<SystemMessageType> types);

    void resetSystemMessageUnreadCountByType(List<SystemMessageType> types);
}
