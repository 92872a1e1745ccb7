// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: the extra of the intent
// that a tap on the SDK's status-bar notice of new messages opens (StatusBarNotificationConfig.notificationEntrance).
package com.netease.nimlib.sdk;

public final class NimIntent {

    /** ArrayList&lt;IMMessage&gt;: the messages the notice was for */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private NimIntent() {
    }
}
