package com.pridevio.utils;

import android.media.MediaRecorder;

import com.pridevio.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 录音: records the microphone with MediaRecorder into an AMR file in the output folder.
 */
public class AudioRecorder {

	/** getMaxAmplitude() / AMPLITUDE_STEP gives the volume level 0..12 */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder recorder;

	private String outputDir;

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	/**
	 * 开始录音 into outputDir/fileName.
	 * @throws RuntimeException when the microphone can't be used (no permission, busy)
	 */
	public void start(String fileName) {
		stop();
		File dir = new File(outputDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			release();
			throw new IllegalStateException("can't record to " + fileName, e);
		} catch (RuntimeException e) {
			release();
			throw e;
		}
	}

	/**
	 * 结束录音; nothing happens when no recording runs.
	 */
	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped right after start: no audio was written
			Logger.error("AudioRecorder.stop", e);
		}
		release();
	}

	/**
	 * @return the volume since the last call, 0 (silent) .. 12 (loud)
	 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		return recorder.getMaxAmplitude() / AMPLITUDE_STEP;
	}

	private void release() {
		recorder.release();
		recorder = null;
	}
}
