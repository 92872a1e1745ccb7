// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves: the SDK's entry point.
// Every service is LocalNim, which works through the server stand-in (see there). Messages from others that
// arrive while notices are on show one status-bar notice; a tap opens the configured entrance with the messages.
package com.netease.nimlib.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public final class NIMClient {

    private static LocalNim nim = new LocalNim();
    private static Context context;
    private static StatusBarNotificationConfig notificationConfig;
    private static boolean notificationOn = true;

    private NIMClient() {
    }

    /**
     * Starts the SDK (afresh: a new process has no session yet). With a saved LoginInfo the account is
     * signed in again at once, as the app expects on a restart (nobody waits for that result).
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        notificationConfig = options == null ? null : options.statusBarNotificationConfig;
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
        notificationOn = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        if (config != null) { // the entrance is a class: only init's options carry it
            if (config.notificationEntrance == null && notificationConfig != null) {
                config.notificationEntrance = notificationConfig.notificationEntrance;
            }
            notificationConfig = config;
        }
    }

    /** the status-bar notice of messages that arrived from others */
    static void notifyReceived(List<IMMessage> messages) {
        StatusBarNotificationConfig config = notificationConfig;
        if (!notificationOn || context == null || config == null || config.notificationEntrance == null) {
            return;
        }
        Intent intent = new Intent(context, config.notificationEntrance)
                .putExtra(NimIntent.EXTRA_NOTIFY_CONTENT, new ArrayList<IMMessage>(messages))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("nim", "IM", NotificationManager.IMPORTANCE_DEFAULT));
        IMMessage last = messages.get(messages.size() - 1);
        manager.notify("nim", 0, new Notification.Builder(context, "nim")
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId
                        : android.R.drawable.stat_notify_chat)
                .setContentText(config.hideContent ? "" : last.getContent()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
