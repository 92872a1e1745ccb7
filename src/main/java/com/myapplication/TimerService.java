/*
 * Counts study time in one-second steps while the app is in the foreground and not paused, and
 * counts interruptions while it is in the background. A tick task checks the foreground state each
 * second and posts MSG_RUNNING or MSG_PAUSED to tickHandler. tickHandler updates the counters and
 * appends each finished interruption's length to the preferences file "interrupt". A study task
 * forwards the elapsed time to the Handler given through setHandler and marks timing as started.
 * Clients bind through LocalBinder, start the timers, pause or resume and read the counters, then
 * call clearRecords and resetState after a successful upload.
 */
package com.myapplication;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器服务, 开始上课计时，上课过程中的中断时间，以及中断次数的统计
 * 创建的类继承Service,这个服务是用来做后台计时的，记录时间
 */
public class TimerService extends Service {

    private static final String EMPTY_TAG = "";
    // 主界面中，handler
    public static final int MSG_TICK = 0;
    // ---- 计时器标志位 ----
    private static final int MSG_RUNNING = 1;
    private static final int MSG_PAUSED = 2;
    public static final int MSG_INTERRUPT_CHECK = 3;

    private static final String KEY_INTERRUPT_TIMES_SUM = "INTERRUPT_TIMES_SUM";
    private static final String KEY_INTERRUPT_TIME_SUM = "INTERRUPT_TIME_SUM";
    private static final String KEY_REQUEST_TIME = "REQUEST_TIME";
    // 中断超时时间
    private static final long TIMEOUT_MS = 20 * 60 * 1000;
    // 中断提醒时间
    private static final int NOTICE_MS = 3 * 60 * 1000;

    private Timer tickTimer;
    private TimerTask tickTask;
    private Handler handler;
    private Timer studyTimer;
    private TimerTask studyTask;
    private SharedPreferences prefs;
    /**
     * Length in milliseconds of the interruption still in progress; the next foreground tick moves
     * it into totalInterruptTime and sets it back to zero.
     */
    private long interruptDuration;
    private int interruptCount;
    // 单位 毫秒
    private volatile long elapsedTime;
    /**
     * True when no interruption is in progress. The first background tick sets it false, so each
     * interruption is counted once however many ticks it lasts.
     */
    private boolean interruptReported = true;
    private long totalInterruptTime;
    // 标识计时器是否已经开始计时
    private boolean running;
    // 标识计时计时器暂停
    private boolean paused = false;

    /**
     * Built without a Looper argument, so messages posted from the timer threads are handled on
     * the thread that created the service, not on the timer threads.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUNNING:
                    // On returning to the foreground the finished interruption is added to the
                    // total: 12 background ticks give 12000 ms, stored as "12,".
                    totalInterruptTime = totalInterruptTime + interruptDuration; // 中断时间累加
                    if (interruptDuration > 0) {
                        SharedPreferences.Editor interruptDurationTime = prefs.edit();
                        interruptDurationTime.putString(KEY_INTERRUPT_TIME_SUM, prefs.getString(KEY_INTERRUPT_TIME_SUM, "")
                                + (interruptDuration / 1000) + ",");
                        interruptDurationTime.commit();
                    }
                    interruptReported = true;
                    // Each tick in the foreground without pause adds one second of study time.
                    elapsedTime += 1000;//表示学习的时间
                    Log.d(EMPTY_TAG, "------------------mTime:" + elapsedTime);
                    interruptDuration = 0L;
                    break;
                case MSG_PAUSED://暂停、
                    //接着暂停学习了
                    if (running) {
                        // Each background tick while timing is running adds one second to the
                        // current interruption.
                        interruptDuration += 1000;
                        if (interruptReported) {
                            interruptCount++;
                            int interruptTimes = prefs.getInt(KEY_INTERRUPT_TIMES_SUM, 0);
                            interruptTimes++;
                            SharedPreferences.Editor interruptTimesSum = prefs.edit();
                            interruptTimesSum.putInt(KEY_INTERRUPT_TIMES_SUM, interruptTimes);
                            interruptTimesSum.commit();

                            Log.e(EMPTY_TAG, "--- Interrupt ---" + interruptCount);
                            // 需要发送广播
                            interruptReported = false;
                            sendAction(Action.INTERRUPT.getAction());
                        }
                        //中断超过二十分钟后结束计时
                        if (interruptDuration > TIMEOUT_MS) {
                            Log.e(EMPTY_TAG, "--- Interrupt TimeOut ---");
                            interruptDuration = 0;
                            finishTimers();

                        } else if (interruptDuration > NOTICE_MS) {
                            // With the strict check above, the reminder is sent at 360000 ms,
                            // 540000 ms and so on, every three minutes after the first three.
                            if ((interruptDuration % NOTICE_MS) == 0) {
                                sendAction(Action.NOTICE.getAction());
                            }
                        }
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 预留的课堂状态通知，目前不做任何处理
     */
    private void sendAction(String className) {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (tickTimer != null) {
            tickTimer = null;
        }
        tickTimer = new Timer();
        // Mode 0 makes the file private; the same file holds the interruption totals and the saved
        // request time.
        prefs = getSharedPreferences("interrupt", 0);
    }

    @Override
    public void onDestroy() {
        stopTimers();
        super.onDestroy();
    }

    //重置状态
    public void resetState() {
        elapsedTime = 0L;
        interruptDuration = 0L;
        interruptReported = true;
        interruptCount = 0;
        totalInterruptTime = 0L;
        running = false;
    }

    /**
     * 判断当前app是不是进入到后台运行了，如果进入到后台返回false
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    private boolean isAppInForeground() {
        // Takes the first process whose name equals the package name and counts foreground or
        // visible importance as in use; if none matches, the tick is treated as background.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        for (int i = 0, count = processes.size(); i < count; i++) {
            if (processes.get(i).processName.equals(getPackageName())) {
                if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

                    return true;
                }else
                    return false;
            }
        }
        return false;
    }

    public TimerService() {
    }

    /**
     * Lets clients in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * 判断计时是否开始
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 获取累积上课时间
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * 获取中断次数
     */
    public int getInterruptCount() {
        return interruptCount;
    }

    /**
     * 获取中断时间
     */
    public long getTotalInterruptTime() {
        return totalInterruptTime;
    }



    /**
     * 获取中断总次数
     */
    public int getInterruptTimesSum() {
        // This total is kept in the preferences across sessions until clearRecords, unlike
        // interruptCount, which resetState clears.
        int interruptTimes = prefs.getInt(KEY_INTERRUPT_TIMES_SUM, 0);
        Log.i(EMPTY_TAG, "interrupt times sum : " + interruptTimes);
        return interruptTimes;
    }

    /**
     * 保存数据上传失败的请求时间
     */
    public void saveRequestTime(long requestTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_REQUEST_TIME, requestTime);
        editor.commit();
    }

    /**
     * 获取数据上传失败的请求时间
     */
    public long getRequestTime() {
        // Returns 0 when no request time has been saved.
        return prefs.getLong(KEY_REQUEST_TIME, 0);
    }

    /**
     * 清除中断记录
     */
    public void clearRecords() {
        // Removes every key in the file, including the saved request time.
        prefs.edit().clear().commit();
    }

    /**
     * 获取累积中断时间
     */
    public String getInterruptTimeSum() {
        //提交学习任务的时候，上传学习时间，中间分隔时间、总的中断时间
        String interruptTimeSum = prefs.getString(KEY_INTERRUPT_TIME_SUM, "");
        //重置情况
        if(interruptTimeSum.length() == 0){
            return "";
        }else {
            // Drops the trailing comma, so "5,12," becomes "5,12".
            int commaIndex = interruptTimeSum.lastIndexOf(",");
            Log.i(EMPTY_TAG, "interrupt time sum : " + interruptTimeSum.substring(0, commaIndex));
            return interruptTimeSum.substring(0, commaIndex);
        }
    }

    public void startTimers() {
        sendBroadcast(new Intent("ACTION_TIME"));
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        tickTimer = new Timer();
        tickTask = createTickTask();
        // Runs at once and then every 1000 ms.
        tickTimer.scheduleAtFixedRate(tickTask, 0, 1000);

        // 组合计时
        prefs = getSharedPreferences("interrupt", 0);
        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
        // The elapsed time is reset here, but the interruption counters are kept until resetState.
        elapsedTime = 0;
        studyTimer = new Timer();
        studyTask = createStudyTask();
        studyTimer.scheduleAtFixedRate(studyTask, 0, 1000);
    }

    /**
     * 暂停学习计时
     */
    public void pauseStudy() {
        // While paused, the tick task posts nothing, so neither study time nor interruption time
        // grows, and the study task stops forwarding ticks.
        paused = true;
    }

    /**
     * 继续学习计时
     */
    public void resumeStudy() {
        paused = false;
    }

    public void stopTimers() {
        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
        if (studyTask != null) {
            studyTask.cancel();
            studyTask = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

    }

    /**
     * Unlike startTimers, this keeps elapsedTime and the counters, so timing goes on from the
     * current values.
     */
    public void restartTimers() {
        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        tickTimer = new Timer();
        tickTask = createTickTask();
        studyTimer = new Timer();
        studyTask = createStudyTask();
        tickTimer.scheduleAtFixedRate(tickTask, 0, 1000);
        studyTimer.scheduleAtFixedRate(studyTask, 0, 1000);
    }

    public void finishTimers() {
        // Also called by tickHandler on timeout; the counters are kept so they can still be read
        // and submitted.
        sendBroadcast(new Intent("ACTION_TIME_END"));
        running = false;
        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
        if (studyTask != null) {
            studyTask.cancel();
            studyTask = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        paused = false;
    }

    /**
     * 上课计时
     */
    public void startStudyCounting() {
        // Starts only the forwarding timer, with no tick task, so elapsedTime stays at 0, no
        // interruptions are measured and pausing does not stop the forwarding.
        sendBroadcast(new Intent("ACTION_TIME"));
        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
        elapsedTime = 0;
        studyTimer = new Timer();
        studyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                running = true;
                if (handler != null) {
                    handler.obtainMessage(MSG_TICK, elapsedTime).sendToTarget();
                }

            }
        }, 0, 1000);//void schedule(TimerTask task, long delay, long period)

    }

    private TimerTask createTickTask() {
        // A fresh task is built each time because a TimerTask that has been cancelled cannot be
        // scheduled again.
        return new TimerTask() {
            @Override
            public void run() {
                boolean isRunning = isAppInForeground();
                Log.d(EMPTY_TAG, "----------------isRunning:" + isRunning + "-----isPausing:" + paused);
                if (isRunning && !paused) {
                    tickHandler.obtainMessage(MSG_RUNNING).sendToTarget();
                } else {
                    Log.i(EMPTY_TAG, "-------Not Running");
                    if (!paused) {
                        tickHandler.obtainMessage(MSG_PAUSED).sendToTarget();
                    }
                }
            }
        };
    }

    /**
     * The handler receives MSG_TICK with the elapsed milliseconds as its object.
     */
    private TimerTask createStudyTask() {
        return new TimerTask() {
            @Override
            public void run() {
                running = true;
                if (handler != null && !paused) {
                    handler.obtainMessage(MSG_TICK, elapsedTime).sendToTarget();
                }

            }
        };
    }

    public void setHandler(Handler handler) {
        // Setting null stops the forwarding of ticks without stopping the counting.
        this.handler = handler;
    }

    /**
     * 课堂状态
     */
    enum Action {
        /**
         * Of these values, only INTERRUPT and NOTICE are passed to sendAction in this class.
         */
        START("start"), END("end"), INTERRUPT("interrupt"), NOTICE("notice"), RECOVERY("recovery");

        String action;

        Action(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }


}
