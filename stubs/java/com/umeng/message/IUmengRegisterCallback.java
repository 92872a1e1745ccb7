// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves:
// the outcome of registering the device for push.
package com.umeng.message;

public interface IUmengRegisterCallback {

    /** Registered; deviceToken addresses this device. */
    void onSuccess(String deviceToken);

    void onFailure(String code, String description);
}
