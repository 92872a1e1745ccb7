/*
 * Runs in the background when started with a serialized CreateTopicInfo under the "topicInfo"
 * extra, fetches similar micro-courses for that topic on a thread pool, and then stops itself. The
 * request callback runs off the Handler's thread; it only stores the result and posts a message.
 * The Handler then, for task type 314, starts SimilarityAnswerDialogActivity with the topic and
 * the courses before stopping the service, and for 315 it only stops the service.
 */
package com.pridevio.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pridevio.activity.SimilarityAnswerDialogActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SimilarCourseRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @自定义Service
 * @保证答案出来后，给出提示
 */
public class AnswerService extends Service{

    private ArrayList<MicroCourseInfo> microCourses;
    private CreateTopicInfo topicInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("-------------onCreate()");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("-------------onStartCommand()");
        // Only the first start that brings a topic sends a request; later starts of the same
        // running instance are ignored, even when they carry a different topic.
        if (intent != null && topicInfo == null) {
            topicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");
            if (topicInfo != null) {
                Logger.debug("-----------mTopicInfo.mTopUrlKey = " + topicInfo.mTopUrlKey);
                SimilarCourseRequest request = new SimilarCourseRequest(String.valueOf(topicInfo.id));
                sendRequest(request, requestListener);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("-------------onDestroy()");
    }

    /**
     * Finds the running process whose name equals the package name and reports background only
     * when its importance is IMPORTANCE_BACKGROUND; if no such process is listed, it returns
     * false.
     */
    private boolean isInBackground(Context context) {
        String packageName = context.getPackageName();
        boolean isInBack = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            String processName = appProcess.processName;
            if (processName.equals(packageName)) {
                Logger.debug("---------appProcess.importance = " + appProcess.importance);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Logger.debug("---------后台--app in backGround = " + appProcess.processName);
                    isInBack = true;
                } else {
                    Logger.debug("---------前台--app in foreGround = " + appProcess.processName);
                    isInBack = false;
                }
                break;
            }
        }
        return isInBack;
    }

    /**
     * 遍历程序，检测是否有其他页面在前台显示
     * 注意需要权限：android.permission.GET_TASKS
     *
     * @param ctx 当前application context
     * @return true: 有其他页面在前台，false: 没有其他页面在前台
     */
    public static boolean isOtherAppOnTop(Context ctx) {
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfoList = mActivityManager.getRunningTasks(1);
        // Compares the package of the top activity in the most recent task with this app's
        // package; an empty task list yields false.
        return (!tasksInfoList.isEmpty() && !tasksInfoList.get(0).topActivity.getPackageName().equals(ctx.getPackageName()));
    }

    public void sendRequest(final BaseRequest request, TaskCallback callback) {
        // The callback is attached before the request is queued, so it is already in place however
        // soon the pool runs the request.
        request.setCallback(callback);
        ThreadPoolManager.getInstance().execute(request);
    }


    private void stopAnswerService() {
        Intent intent = new Intent(this, AnswerService.class);
        stopService(intent);
    }

    /**
     * The Handler is created on the thread that constructs the service, so handleMessage runs
     * there and not on the pool thread that delivers results.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 314:
                    SimilarityAnswerDialogActivity.start(AnswerService.this, topicInfo, microCourses);
                    stopAnswerService();
                    break;
                case 315:
                    stopAnswerService();
                    break;
            }
        }
    };

    TaskCallback requestListener = new TaskCallback() {

        @Override
        public void onTaskResult(int taskType, BaseRequest request) {
            Logger.debug("-------------mReqListener");
            switch (taskType) {
                case 314:
                    // Courses are kept only if the request is a SimilarCourseRequest; otherwise
                    // the earlier value, possibly null, is passed on to the dialog.
                    if (request instanceof SimilarCourseRequest) {
                        SimilarCourseRequest similarRequest = (SimilarCourseRequest) request;
                        microCourses = similarRequest.getCourses();
                    }
                    handler.sendEmptyMessage(314);
                    break;
                case 315:
                    handler.sendEmptyMessage(315);
                    break;
                default:
                    break;
            }
        }

    };

}
