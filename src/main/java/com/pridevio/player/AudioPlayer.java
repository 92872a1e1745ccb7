package com.pridevio.player;

import android.content.Context;

/**
 * 播放器初始化: ClientApplication calls init() once at start; the app's players need no shared state from it.
 */
public class AudioPlayer {

	public static void init(Context context) {
	}
}
