// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the SDK's entry point. There is no IM cloud: the services it hands out work on this device only
// (AuthService: see LocalAuthService). Notification settings are kept; no IM message ever arrives,
// so nothing is ever shown with them.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LocalAuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public final class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    static {
        services.put(AuthService.class, new LocalAuthService());
    }

    private static Context context;
    private static SDKOptions options;
    private static boolean notificationEnabled;
    private static StatusBarNotificationConfig statusBarConfig;

    private NIMClient() {
    }

    /**
     * Starts the SDK. With a saved LoginInfo the account is signed in again at once, as the app
     * expects on a restart (nobody waits for that result).
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        NIMClient.options = options != null ? options : new SDKOptions();
        statusBarConfig = NIMClient.options.statusBarNotificationConfig;
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    public static <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            throw new IllegalArgumentException("no local NIM service " + serviceClass.getName());
        }
        return serviceClass.cast(service);
    }

    /** Turns the status-bar notice of new IM messages on or off. */
    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
