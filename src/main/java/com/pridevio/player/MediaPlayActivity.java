package com.pridevio.player;

import android.app.Activity;

/**
 * 视频播放 (extras videoId, or videoPath with isLocalPlay); the minimal screen its callers start.
 */
public class MediaPlayActivity extends Activity {
}
