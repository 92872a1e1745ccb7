package com.pridevio.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音频控制 (large screens): pause() takes the audio focus so other players pause, resume() gives it back.
 */
public class AudioController {

	private static AudioController instance;

	private final AudioManager audioManager;

	private boolean paused;

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				paused = false;
			}
		}
	};

	private AudioController(Context context) {
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new AudioController(context);
		}
	}

	public static AudioController getInstance() {
		return instance;
	}

	public void pause() {
		if (!paused) {
			paused = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
	}

	public void resume() {
		if (paused) {
			audioManager.abandonAudioFocus(focusListener);
			paused = false;
		}
	}
}
