package com.pridevio.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * 播放一段视频（老师的介绍视频）：extra videoId 是视频的地址
 */
public class MediaPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("videoId")));
		video.start();
	}
}
