// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: the SDK's entry point.
// There is no IM cloud: the one service handed out works on this device only (AuthService: see LocalAuthService),
// and no IM message ever arrives, so the notification settings handed in are not kept.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LocalAuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NIMClient {

    private static final AuthService AUTH_SERVICE = new LocalAuthService();

    private NIMClient() {
    }

    /**
     * Starts the SDK. With a saved LoginInfo the account is signed in again at once, as the app
     * expects on a restart (nobody waits for that result).
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        if (loginInfo != null) {
            AUTH_SERVICE.login(loginInfo);
        }
    }

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass != AuthService.class) {
            throw new IllegalArgumentException("no local NIM service " + serviceClass.getName());
        }
        return serviceClass.cast(AUTH_SERVICE);
    }

    /** Turns the status-bar notice of new IM messages on or off. */
    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
