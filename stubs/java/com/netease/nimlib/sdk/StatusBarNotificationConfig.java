// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// how new IM messages are announced in the status bar. The app fills it and AppPreferences keeps it
// as JSON; the defaults are those AppPreferences falls back to when a key is absent.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {

    /** Screen a tap on the notification opens. */
    public Class<? extends Activity> notificationEntrance;
    public int notificationSmallIconId;
    /** Sound uri; null = the system default. */
    public String notificationSound;

    /** LED colour and timing; -1 = not set. */
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;

    /** Do-not-disturb window, "HH:mm". */
    public String downTimeBegin;
    public String downTimeEnd;
    public boolean downTimeToggle;

    public boolean ring;
    public boolean vibrate = true;
    public boolean hideContent;
    public boolean titleOnlyShowAppName;
}
