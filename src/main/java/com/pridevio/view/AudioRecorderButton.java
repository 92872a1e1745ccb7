package com.pridevio.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.log.Logger;
import com.pridevio.utils.AudioRecorder;

import java.io.File;

/**
 * 按住说话: records while pressed (AudioRecorder into Event.VOICE_DIR) and hands the recording on when released.
 */
public class AudioRecorderButton extends Button {

	/** 最短录音时间 (秒) */
	private static final float MIN_SECONDS = 1f;

	public interface RecordListener {
		void onFinished(float seconds, String filePath);
	}

	public interface PermissionListener {
		/** false when the microphone may not be used yet (the listener asks for it) */
		boolean checkPermission();
	}

	public interface RecordClickListener {
		void onClick(View v);
	}

	private RecordListener recordListener;
	private PermissionListener permissionListener;
	private RecordClickListener recordClickListener;
	private AudioRecorder recorder;
	private String filePath;
	private long startTime;

	public AudioRecorderButton(Context context) {
		this(context, null);
	}

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setRecordListener(RecordListener listener) {
		recordListener = listener;
	}

	public void setPermissionListener(PermissionListener listener) {
		permissionListener = listener;
	}

	public void setRecordClickListener(RecordClickListener listener) {
		recordClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (recordClickListener != null) {
				recordClickListener.onClick(this);
			}
			if (permissionListener == null || permissionListener.checkPermission()) {
				startRecording();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecording(event.getAction() == MotionEvent.ACTION_UP);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void startRecording() {
		String fileName = System.currentTimeMillis() + ".amr";
		recorder = new AudioRecorder();
		recorder.setOutputDir(Event.VOICE_DIR);
		try {
			recorder.start(fileName);
		} catch (RuntimeException e) {
			Logger.error("AudioRecorderButton", e);
			recorder = null;
			Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
			return;
		}
		filePath = new File(Event.VOICE_DIR, fileName).getAbsolutePath();
		startTime = SystemClock.uptimeMillis();
		setText("松开 结束");
	}

	private void stopRecording(boolean keep) {
		if (recorder == null) {
			return;
		}
		recorder.stop();
		recorder = null;
		setText("按住 说话");
		float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
		if (!keep || seconds < MIN_SECONDS) {
			new File(filePath).delete();
			if (keep) {
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			}
		} else if (recordListener != null) {
			recordListener.onFinished(seconds, filePath);
		}
	}
}
