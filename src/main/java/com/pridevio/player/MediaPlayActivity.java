package com.pridevio.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.pridevio.activity.BaseActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;

/**
 * 单个视频的播放页: 在线视频按 videoId (CC), 本地视频按 videoPath (isLocalPlay); 点击播放键暂停或继续
 */
public class MediaPlayActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	private DWMediaPlayer videoPlayer;
	private ImageView playButton;
	private boolean isPrepared;

	public static void start(Context context, String videoId) {
		Intent intent = new Intent(context, MediaPlayActivity.class);
		intent.putExtra("videoId", videoId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		playButton = (ImageView) findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		findViewById(R.id.backPlayList).setOnClickListener(this);
		((SurfaceView) findViewById(R.id.playerSurfaceView)).getHolder().addCallback(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		String videoId = intent.getStringExtra("videoId");
		String videoPath = intent.getStringExtra("videoPath");
		((TextView) findViewById(R.id.videoIdText)).setText(intent.getBooleanExtra("isLocalPlay", false) ? videoPath : videoId);
		videoPlayer = new DWMediaPlayer();
		videoPlayer.setOnPreparedListener(this);
		videoPlayer.setOnErrorListener(this);
		videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			if (intent.getBooleanExtra("isLocalPlay", false) && !TextUtils.isEmpty(videoPath)) {
				videoPlayer.setDataSource(videoPath);
			} else {
				videoPlayer.setVideoPlayInfo(videoId, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY", this);
			}
			videoPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.error("player error", e);
			Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		videoPlayer.start();
		playButton.setImageResource(R.drawable.btn_pause);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.backPlayList) {
			finish();
		} else if (view.getId() == R.id.btnPlay && isPrepared) {
			if (videoPlayer.isPlaying()) {
				videoPlayer.pause();
				playButton.setImageResource(R.drawable.btn_play);
			} else {
				videoPlayer.start();
				playButton.setImageResource(R.drawable.btn_pause);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
	}

	@Override
	protected void onDestroy() {
		videoPlayer.release();
		super.onDestroy();
	}
}
