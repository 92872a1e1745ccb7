/*
 * Callback told when playback is prepared, has started, and has finished.
 */
package com.bokecc.sdk.mobile.player;

public interface PlaybackStateListener {
    public void onPrepared();

    public void onStarted();

    public void onFinished();
}
