package com.pridevio.utils;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.common.ResultCallback;
import com.pridevio.cuotiben.R;

/**
 * 语音留言录音 into Event.VOICE_DIR: volume icon, count-down in the last seconds, stops at the longest time.
 */
public class VoiceRecorder {

	/** 音量刷新间隔 */
	private static final int POLL_INTERVAL_MS = 300;

	/** 最长录音时间 (秒) */
	private static final int MAX_RECORD_SECONDS = 60;

	/** 剩余多少秒时显示倒计时 */
	private static final int COUNT_DOWN_SECONDS = 10;

	private static final int[] VOLUME_ICONS = { R.drawable.amp1, R.drawable.amp2, R.drawable.amp3, R.drawable.amp4,
			R.drawable.amp5, R.drawable.amp6, R.drawable.amp7 };

	private final Handler handler;

	private final ImageView volumeView;

	private final TextView countDownView;

	private ResultCallback recordListener;

	private AudioRecorder recorder;

	private long startTime;

	private boolean recording;

	public VoiceRecorder(Handler handler, ImageView volumeView, TextView countDownView) {
		this.handler = handler;
		this.volumeView = volumeView;
		this.countDownView = countDownView;
	}

	public void setRecordListener(ResultCallback listener) {
		recordListener = listener;
	}

	/**
	 * 准备录音器
	 */
	public void init() {
		if (recorder == null) {
			recorder = new AudioRecorder();
			recorder.setOutputDir(Event.VOICE_DIR);
		}
	}

	public void prepare() {
		init();
	}

	/**
	 * 开始录音 into Event.VOICE_DIR + fileName.
	 * @throws RuntimeException when the microphone can't be used
	 */
	public void startRecord(String fileName) {
		init();
		stopRecord();
		recorder.start(fileName);
		recording = true;
		startTime = SystemClock.elapsedRealtime();
		volumeView.setImageResource(VOLUME_ICONS[0]);
		countDownView.setVisibility(View.GONE);
		handler.postDelayed(poller, POLL_INTERVAL_MS);
	}

	public void start(String fileName) {
		startRecord(fileName);
	}

	/**
	 * 结束录音; nothing happens when no recording runs.
	 */
	public void stopRecord() {
		handler.removeCallbacks(poller);
		if (!recording) {
			return;
		}
		recording = false;
		recorder.stop();
		volumeView.setImageResource(VOLUME_ICONS[0]);
		countDownView.setVisibility(View.GONE);
	}

	public void stop() {
		stopRecord();
	}

	private Runnable poller = new Runnable() {

		@Override
		public void run() {
			if (!recording) {
				return;
			}
			int level = (int) recorder.getAmplitude() / 2;
			volumeView.setImageResource(VOLUME_ICONS[Math.min(level, VOLUME_ICONS.length - 1)]);
			int secondsLeft = MAX_RECORD_SECONDS - (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
			if (secondsLeft <= 0) {
				stopRecord();
				if (recordListener != null) {
					recordListener.onRecordStop();
				}
				return;
			}
			if (secondsLeft <= COUNT_DOWN_SECONDS) {
				countDownView.setVisibility(View.VISIBLE);
				countDownView.setText(countDownView.getContext().getString(R.string.voice_count_down, secondsLeft));
			}
			handler.postDelayed(this, POLL_INTERVAL_MS);
		}
	};
}
