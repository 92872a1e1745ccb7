// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves:
// it would report screen visits and events; there is no analytics service in this build, so nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
