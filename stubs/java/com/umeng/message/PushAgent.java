// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
// There is no push service in this build: register() answers onFailure at once, on the calling thread,
// and no push message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final PushAgent INSTANCE = new PushAgent();

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("NO_PUSH_SERVICE", "this build has no push service");
        }
    }

    public void setDebugMode(boolean debugMode) {
    }

    /** The service that would handle incoming push messages; none ever arrives. */
    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
    }

    /** The device token; null, since the device is never registered. */
    public String getRegistrationId() {
        return null;
    }

    /** Marks an app start for push statistics; there are none to keep. */
    public void onAppStart() {
    }
}
