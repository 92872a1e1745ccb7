package com.pridevio.common;

/**
 * 录音结束的回调: VoiceRecorder 到了最长录音时间时停止录音并通知.
 */
public interface ResultCallback {
	void onRecordStop();
}
