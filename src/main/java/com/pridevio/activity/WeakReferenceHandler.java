/*
 * An Android Handler that keeps its target only through a weak reference, passing each message to
 * onMessage while the target is still reachable and dropping it otherwise.
 */
package com.pridevio.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    private WeakReference<T> referent;

    public WeakReferenceHandler(T referent) {
        this.referent = new WeakReference<>(referent);
    }

    @Override
    public void handleMessage(Message msg) {
        if (referent.get() != null) {
            onMessage(referent.get(), msg);
        }
    }

    protected abstract void onMessage(T referent, Message msg);

}
