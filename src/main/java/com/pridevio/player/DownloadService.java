package com.pridevio.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 微课视频下载服务. 应用中没有下载功能的代码(播放器只播放已在视频目录中的文件),
 * 绑定时只返回{@link DownloadBinder}.
 */
public class DownloadService extends Service {

	public class DownloadBinder extends Binder {
	}

	private final DownloadBinder binder = new DownloadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
