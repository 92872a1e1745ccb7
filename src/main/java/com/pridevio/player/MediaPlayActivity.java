package com.pridevio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 视频播放 (extras videoId, or videoPath with isLocalPlay); the minimal screen its callers start.
 */
public class MediaPlayActivity extends Activity {

	public static void start(Context context, String videoId) {
		context.startActivity(new Intent(context, MediaPlayActivity.class).putExtra("videoId", videoId));
	}
}
