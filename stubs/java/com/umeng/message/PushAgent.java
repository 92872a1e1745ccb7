// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
// There is no push service in this build: registering never yields a device token (register()
// answers onFailure at once, on the calling thread), and no push message ever arrives, so the
// handler service set here is never started.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private boolean debugMode;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("NO_PUSH_SERVICE", "this build has no push service");
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** The service that would handle incoming push messages. */
    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    /** The device token; null, since the device is never registered. */
    public String getRegistrationId() {
        return null;
    }

    /** Marks an app start for push statistics; there are none to keep. */
    public void onAppStart() {
    }
}
