package com.pridevio.utils;

import android.media.MediaPlayer;

import com.pridevio.log.Logger;

/**
 * 录音播放: 播放本地的录音文件, 一次只放一个.
 */
public class AudioPlayer {

	private MediaPlayer mediaPlayer;

	public void play(String path, MediaPlayer.OnCompletionListener listener) {
		release();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Logger.error("AudioPlayer: cannot play " + path, e);
			release();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** 停止播放并放掉播放器 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			release();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
