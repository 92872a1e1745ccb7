// Stand-in for the CC (bokecc) video SDK's player, com.bokecc.sdk.mobile.play.DWMediaPlayer (no registry serves
// the SDK), a MediaPlayer that plays a CC cloud video by its id. There is no CC cloud here: the app's server stands
// in for it and serves each video by its id as a file (AppConfig.FILE_URL?file_id=id); an id that is itself an
// address (http(s)://, file:// or an absolute path) is played as it is, in its one definition. A video that can't be
// opened is reported to the OnErrorListener as ErrorCode.INVALID_REQUEST, an empty id as PROCESS_FAIL; with no id and
// no file prepareAsync() throws IllegalStateException, as MediaPlayer does. Files set with setDataSource play as with a
// plain MediaPlayer. The video id survives reset().
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.pridevio.common.AppConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class DWMediaPlayer extends MediaPlayer {

	public static final Integer NORMAL_DEFINITION = 10;

	private String videoId;
	private boolean ownSource;
	private OnErrorListener errorListener;

	public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
		this.videoId = videoId;
	}

	public void setDefaultDefinition(Integer definition) {
	}

	/** the definitions the video has, name to value; null when no cloud video is set */
	public Map<String, Integer> getDefinitions() {
		if (videoId == null || ownSource) {
			return null;
		}
		return Collections.singletonMap("清晰", NORMAL_DEFINITION);
	}

	/** plays the video again in the given definition; call after reset() */
	public void setDefinition(Context context, int definition) throws IOException {
		prepareAsync();
	}

	@Override
	public void setDataSource(String path) throws IOException {
		ownSource = true;
		super.setDataSource(path);
	}

	@Override
	public void reset() {
		ownSource = false;
		super.reset();
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
		super.setOnErrorListener(listener);
	}

	@Override
	public void prepareAsync() {
		if (!ownSource && videoId == null) {
			throw new IllegalStateException("no video to prepare");
		}
		if (!ownSource) {
			String address = resolve(videoId);
			if (address == null) {
				reportError(ErrorCode.PROCESS_FAIL);
				return;
			}
			try {
				super.setDataSource(address);
			} catch (IOException | RuntimeException e) {
				reportError(ErrorCode.INVALID_REQUEST);
				return;
			}
		}
		super.prepareAsync();
	}

	private static String resolve(String videoId) {
		if (videoId.startsWith("http://") || videoId.startsWith("https://") || videoId.startsWith("file://")
				|| videoId.startsWith("/")) {
			return videoId;
		}
		return videoId.trim().length() == 0 ? null : AppConfig.FILE_URL + "?file_id=" + videoId;
	}

	private void reportError(final ErrorCode code) {
		if (errorListener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				errorListener.onError(DWMediaPlayer.this, code.Value(), -1);
			}
		});
	}
}
