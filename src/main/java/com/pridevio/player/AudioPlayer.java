package com.pridevio.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * 播放器初始化: set up once by the application; keeps the application context and the audio service
 * the app's players use.
 */
public class AudioPlayer {

	private static Context appContext;

	private static AudioManager audioManager;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	}
}
