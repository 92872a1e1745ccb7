/*
 * Playback commands a player implements, such as seeking to an integer position and releasing it.
 */
package com.bokecc.sdk.mobile.player;

public interface PlaybackController {
    public void start();
	
	public void stop();

	public void seek(int position);
	
	public void pause();
	
	public void resume();

	public void release();
}
