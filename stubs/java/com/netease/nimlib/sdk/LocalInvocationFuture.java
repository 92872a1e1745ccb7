// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk), which no registry serves:
// the InvocationFuture the local services hand out. The work runs on one background thread (calls to the
// server stand-in keep their order); the outcome is handed to the callback on the main thread, after the
// caller has set it, because callers touch views from the callback.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalInvocationFuture<T> implements InvocationFuture<T> {

    /** thrown by the work when the service refuses it; code goes to onFailed */
    public static final class Refused extends Exception {
        final int code;

        public Refused(int code) {
            super("refused: " + code);
            this.code = code;
        }
    }

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean done;
    private T result;
    private int code;
    private Throwable error;
    private RequestCallback<T> callback;

    private LocalInvocationFuture() {
    }

    public static <T> LocalInvocationFuture<T> succeeded(T result) {
        LocalInvocationFuture<T> future = new LocalInvocationFuture<T>();
        future.complete(result, 200, null);
        return future;
    }

    public static <T> LocalInvocationFuture<T> failed(int code) {
        LocalInvocationFuture<T> future = new LocalInvocationFuture<T>();
        future.complete(null, code, null);
        return future;
    }

    /** runs work in the background; its result, Refused code or exception goes to the callback */
    public static <T> LocalInvocationFuture<T> run(final Callable<T> work) {
        final LocalInvocationFuture<T> future = new LocalInvocationFuture<T>();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.complete(work.call(), 200, null);
                } catch (Refused refused) {
                    future.complete(null, refused.code, null);
                } catch (Throwable e) {
                    future.complete(null, 0, e);
                }
            }
        });
        return future;
    }

    private synchronized void complete(T result, int code, Throwable error) {
        this.result = result;
        this.code = code;
        this.error = error;
        done = true;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        final RequestCallback<T> target = callback;
        if (!done || target == null) {
            return;
        }
        callback = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    target.onException(error);
                } else if (code == 200) {
                    target.onSuccess(result);
                } else {
                    target.onFailed(code);
                }
            }
        });
    }
}
