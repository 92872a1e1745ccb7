/*
 * A background service that pushes locally saved topics and their cached images to the server
 * whenever the device regains a network connection while a user is logged in. The connectivity
 * receiver asks the session store for unuploaded topics and hands them to uploadCallback. Topics
 * flagged for upload get a TopicUploadRequest on the shared thread pool plus one thread per image,
 * and replyListener persists the request results. Other topics only re-send images whose per-slot
 * flag is still 0 and whose cached file exists. Each image thread sets its slot flag and saves the
 * topic.
 */
package com.pridevio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.util.List;

public class StatisticsService extends Service {

	/**
	 * Session store from ClientApplication, set in onCreate; the receiver, uploadCallback,
	 * replyListener and both upload threads all read and write through it.
	 */
	private TopicLoader statisticsDatabase;
	/**
	 * Static, so setUserInfo can replace it without a service instance; a null value makes the
	 * receiver skip uploading, and every upload sends it.
	 */
	private static UserInfo userInfo;
	private BitmapCache fileManager;
	/**
	 * Set only by launch; uploadCallback passes it to each TopicUploadRequest, and replyListener
	 * and the upload threads pass it to the session store.
	 */
	private static Context appContext;
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * The callback is attached before the request is queued so the pool thread can report its
	 * result to the listener.
	 */
	public void sendRequest(BaseRequest requestType, TaskCallback listener) {
		requestType.setCallback(listener);
		ThreadPoolManager.getInstance().execute(requestType);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		statisticsDatabase = ClientApplication.getInstance().getSessionManager();
		// The user is read once here; later logins reach the service only through setUserInfo.
		userInfo = statisticsDatabase.getLoginedUser(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// Priority only matters for ordered broadcasts, where it places this receiver early.
		filter.setPriority(1000);
		registerReceiver(connectivityReceiver, filter);

		fileManager = new BitmapCache(this);
		// The cache directory is the same one the upload code joins with hashed keys to find image
		// files.
		fileManager.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
	}

	public static void setUserInfo(UserInfo userInfo) {
		StatisticsService.userInfo = userInfo;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Receives the pending topics and decides, per topic, between a full upload and resuming only
	 * the unfinished image slots.
	 */
	private TopicListCallback uploadCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topicList) {
			// An empty list returns at once and starts nothing.
			if (topicList.size() <= 0) {
				return;
			}

			int size = topicList.size();
			for (int i = 0; i < size; i++) {
				CreateTopicInfo topicInfo = topicList.get(i);
				// The literal is compared first, so a null mNeedUpload falls to the resume branch
				// instead of throwing.
				if ("true".equals(topicInfo.mNeedUpload)) {
					TopicUploadRequest requestType = new TopicUploadRequest(appContext, topicInfo, userInfo);
					// prepare runs before queuing so the request is ready when a pool thread picks
					// it up.
					requestType.prepare();
					sendRequest(requestType, replyListener);
					// Keys are comma-separated and each is MD5-hashed into a cache file name. For
					// "a,b" this starts two threads, with indexes 0 and 1 for the two keys. No
					// existence check is done here, unlike the resume branch.
					if (!TextUtils.isEmpty(topicInfo.mTopUrlKey) && topicInfo.mTopUrlKey.contains(",")) {
						String[] topicNames = topicInfo.mTopUrlKey.split(",");
						for (int j = 0; j < topicNames.length; j++) {
							String name = BitmapCache.md5(topicNames[j]);
							File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
							new UploadTopicThread(topicFile, topicInfo, j).start();
						}
					} else {
						// A single key always uses index 0; an empty hash starts no thread.
						String name = BitmapCache.md5(topicInfo.mTopUrlKey);
						if (!TextUtils.isEmpty(name)) {
							File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
							new UploadTopicThread(topicFile, topicInfo, 0).start();
						}
					}

					if (!TextUtils.isEmpty(topicInfo.mAnswerUrlKey)) {
						if (topicInfo.mAnswerUrlKey.contains(",")) {
							String[] topicNames = topicInfo.mAnswerUrlKey.split(",");
							for (int j = 0; j < topicNames.length; j++) {
								String name = BitmapCache.md5(topicNames[j]);
								File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
								new UploadAnswerThread(topicFile, topicInfo, j).start();
							}
						} else {
							String name = BitmapCache.md5(topicInfo.mAnswerUrlKey);
							File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
							new UploadAnswerThread(topicFile, topicInfo, 0).start();
						}
					}
				} else {
					// 如果题图没有上传完成，那么继续上传
					if (!TextUtils.isEmpty(topicInfo.mTopUrlKey)) {
						// Only lists of exactly two or three keys are resumed; any other count
						// starts no thread. Index 0, 1 and 2 map to mTopicBitmapUploaded,
						// mTopicBitmapUploaded1 and mTopicBitmapUploaded2.
						if (topicInfo.mTopUrlKey.contains(",")) {
							String[] existNames = topicInfo.mTopUrlKey.split(",");
							if (existNames.length == 2) {
								if (topicInfo.mTopicBitmapUploaded == 0) {
									String name = BitmapCache.md5(existNames[0]);
									File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									// A slot whose cached file is gone is skipped, so its flag
									// stays 0.
									if (topicFile.exists()) {
										new UploadTopicThread(topicFile, topicInfo, 0).start();
									}
								}
								if (topicInfo.mTopicBitmapUploaded1 == 0) {
									String name = BitmapCache.md5(existNames[1]);
									File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (topicFile.exists()) {
										new UploadTopicThread(topicFile, topicInfo, 1).start();
									}
								}
							} else if (existNames.length == 3) {
								if (topicInfo.mTopicBitmapUploaded == 0) {
									String name = BitmapCache.md5(existNames[0]);
									File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (topicFile.exists()) {
										new UploadTopicThread(topicFile, topicInfo, 0).start();
									}
								}
								if (topicInfo.mTopicBitmapUploaded1 == 0) {
									String name = BitmapCache.md5(existNames[1]);
									File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (topicFile.exists()) {
										new UploadTopicThread(topicFile, topicInfo, 1).start();
									}
								}
								if (topicInfo.mTopicBitmapUploaded2 == 0) {
									String name = BitmapCache.md5(existNames[2]);
									File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (topicFile.exists()) {
										new UploadTopicThread(topicFile, topicInfo, 2).start();
									}
								}
							}
						} else {
							if (topicInfo.mTopicBitmapUploaded == 0) {
								final String name = BitmapCache.md5(topicInfo.mTopUrlKey);
								if (!TextUtils.isEmpty(name)) {
									File topicFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (topicFile.exists()) {
										new UploadTopicThread(topicFile, topicInfo, 0).start();
									}
								}
							}
						}
					}

					// 如果答案没有完全上传，那么就继续上传
					if (!TextUtils.isEmpty(topicInfo.mAnswerUrlKey)) {
						// Answer images follow the same two-or-three-key rule, using the
						// mAnswerBitmapUploaded flags.
						if (topicInfo.mAnswerUrlKey.contains(",")) {
							String[] nonExistNames = topicInfo.mAnswerUrlKey.split(",");
							if (nonExistNames.length == 2) {
								if (topicInfo.mAnswerBitmapUploaded == 0) {
									String name = BitmapCache.md5(nonExistNames[0]);
									File answerFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (answerFile.exists()) {
										new UploadAnswerThread(answerFile, topicInfo, 0).start();
									}
								}
								if (topicInfo.mAnswerBitmapUploaded1 == 0) {
									String name = BitmapCache.md5(nonExistNames[1]);
									File answerFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (answerFile.exists()) {
										new UploadAnswerThread(answerFile, topicInfo, 1).start();
									}
								}
							} else if (nonExistNames.length == 3) {
								if (topicInfo.mAnswerBitmapUploaded == 0) {
									String name = BitmapCache.md5(nonExistNames[0]);
									File answerFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (answerFile.exists()) {
										new UploadAnswerThread(answerFile, topicInfo, 0).start();
									}
								}

								if (topicInfo.mAnswerBitmapUploaded1 == 0) {
									String name = BitmapCache.md5(nonExistNames[1]);
									File answerFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (answerFile.exists()) {
										new UploadAnswerThread(answerFile, topicInfo, 1).start();
									}
								}

								if (topicInfo.mAnswerBitmapUploaded2 == 0) {
									String name = BitmapCache.md5(nonExistNames[2]);
									File answerFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (answerFile.exists()) {
										new UploadAnswerThread(answerFile, topicInfo, 2).start();
									}
								}
							}
						} else {
							if (topicInfo.mAnswerBitmapUploaded == 0) {
								final String name = BitmapCache.md5(topicInfo.mAnswerUrlKey);
								if (!TextUtils.isEmpty(name)) {
									File answerFile = new File(Event.PATH_TOPIC_INFO_CACHE_DIR + name);
									if (answerFile.exists()) {
										new UploadAnswerThread(answerFile, topicInfo, 0).start();
									}
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Results with task type 157 go to saveInfo, and those with type 160 go to updateTopicById.
	 * Any other type, or a request that is not a TopicUploadRequest, is ignored.
	 */
	TaskCallback replyListener = new TaskCallback() {

		@Override
		public void onTaskResult(int taskType, BaseRequest request) {
			switch (taskType) {
			case 157:
				if (request instanceof TopicUploadRequest) {
					TopicUploadRequest topicRequest = (TopicUploadRequest) request;
					CreateTopicInfo info = topicRequest.getTopicInfo();
					statisticsDatabase.saveInfo(appContext, info, false);
				}
				break;
			case 160:
				if (request instanceof TopicUploadRequest) {
					TopicUploadRequest topicRequest = (TopicUploadRequest) request;
					CreateTopicInfo info = topicRequest.getTopicInfo();
					statisticsDatabase.updateTopicById(appContext, info, false);
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uploads one topic image on its own thread, marking its slot once the server answers 200.
	 */
	private class UploadTopicThread extends Thread {

		private File file;
		private CreateTopicInfo topicInfo;
		private int index;

		public UploadTopicThread(File file, CreateTopicInfo topicInfo, int index) {
			this.file = file;
			this.topicInfo = topicInfo;
			this.index = index;
		}

		@Override
		public void run() {
			// The key is re-split from mTopUrlKey at run time. For "a,b" and index 1, "b" is sent.
			// A key with no comma splits into itself, so index 0 sends the whole key. The true
			// argument is passed where the answer thread passes false.
			int status = CommonUtils.uploadFileWithInfo(file, AppConfig.UPLOAD_URL, topicInfo.mTopUrlKey.split(",")[index], true, userInfo);
			// Any status other than 200 leaves the slot flag at 0, so a later connectivity pass
			// can try that image again.
			if (status == 200) {
				if (index == 0) {
					topicInfo.mTopicBitmapUploaded = 1;
				} else if (index == 1) {
					topicInfo.mTopicBitmapUploaded1 = 1;
				} else if (index == 2) {
					topicInfo.mTopicBitmapUploaded2 = 1;
				}
				// The whole topic is saved, matched by its mTopUrlKey, so the new flag survives
				// restarts.
				statisticsDatabase.updateAnswerByUrlValue(appContext, topicInfo, topicInfo.mTopUrlKey, false);
			}
		}
	}

	/**
	 * Mirrors UploadTopicThread for answer images, reading mAnswerUrlKey and setting the answer
	 * slot flags.
	 */
	private class UploadAnswerThread extends Thread {

		private File file;
		private CreateTopicInfo topicInfo;
		private int index;

		public UploadAnswerThread(File file, CreateTopicInfo topicInfo, int index) {
			this.file = file;
			this.topicInfo = topicInfo;
			this.index = index;
		}

		@Override
		public void run() {
			int status = CommonUtils.uploadFileWithInfo(file, AppConfig.UPLOAD_URL, topicInfo.mAnswerUrlKey.split(",")[index], false, userInfo);
			if (status == 200) {
				if (index == 0) {
					topicInfo.mAnswerBitmapUploaded = 1;
				} else if (index == 1) {
					topicInfo.mAnswerBitmapUploaded1 = 1;
				} else if (index == 2) {
					topicInfo.mAnswerBitmapUploaded2 = 1;
				}
				// Like the topic thread, the save is matched by mTopUrlKey, not by the answer key.
				statisticsDatabase.updateAnswerByUrlValue(appContext, topicInfo, topicInfo.mTopUrlKey, false);
			}
		}
	}

	/**
	 * Starts the upload pass on each connectivity change that leaves the device connected.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
				boolean connected = NetworkUtils.isConnected(context);
				if (connected) {
					// Without a logged-in user nothing is loaded, because every upload needs
					// userInfo.
					if (userInfo == null) {
						return;
					}

					// Errors from loading are printed and swallowed, so a failed pass does not
					// crash the receiver and the next connectivity change tries again.
					try {
						statisticsDatabase.loadUnuploadedTopics(context, uploadCallback);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Stores the context before starting the service, so appContext is already set when
	 * uploadCallback and the upload threads use it. Uploads therefore depend on launch having been
	 * called first.
	 */
	public static void launch(final Context context) {
		StatisticsService.appContext = context;
		Intent startIntent = new Intent(context, StatisticsService.class);
		context.startService(startIntent);
	}
}
