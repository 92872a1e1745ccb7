// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: the SDK's entry point.
// Every service is LocalNim, which works through the server stand-in (see there). Notifications in the
// status bar are not shown, so the settings for them are not kept.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NIMClient {

    private static LocalNim nim = new LocalNim();

    private NIMClient() {
    }

    /**
     * Starts the SDK (afresh: a new process has no session yet). With a saved LoginInfo the account is
     * signed in again at once, as the app expects on a restart (nobody waits for that result).
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        nim.logout();
        nim = new LocalNim();
        if (loginInfo != null) {
            nim.login(loginInfo);
        }
    }

    /** The service of that type (MsgService, AuthService, FriendService, ...). */
    public static <T> T getService(Class<T> serviceClass) {
        if (!serviceClass.isInstance(nim)) {
            throw new IllegalArgumentException("no local NIM service " + serviceClass.getName());
        }
        return serviceClass.cast(nim);
    }

    /** Turns the status-bar notice of new IM messages on or off. */
    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
