// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// an InvocationFuture whose outcome is known when it is made (there is no IM cloud to wait for).
// The outcome is handed to the callback on the main thread, after the caller has set it,
// because callers touch views from the callback.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public final class LocalInvocationFuture<T> implements InvocationFuture<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final boolean success;
    private final T result;
    private final int code;

    private LocalInvocationFuture(boolean success, T result, int code) {
        this.success = success;
        this.result = result;
        this.code = code;
    }

    public static <T> LocalInvocationFuture<T> succeeded(T result) {
        return new LocalInvocationFuture<T>(true, result, 200);
    }

    public static <T> LocalInvocationFuture<T> failed(int code) {
        return new LocalInvocationFuture<T>(false, null, code);
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
