/*
 * Drives the home card for a study session: it shows today's study time, interrupt count and
 * ranking, and lets a logged-in user start or stop timing. Starting binds TimerService; once
 * connected, the service is given a main-thread handler whose elapsed-time messages update the
 * live clock. Each time the elapsed time lands on a 40-minute multiple, the handler pauses the
 * service, shows a continue-or-stop dialog (or starts DialogActivity when MainActivity is not on
 * top) and posts a notification. Stopping finishes the timers and opens SubmitStudyActivity for a
 * result. uploadStudyData posts the service's totals and stores them locally when the request
 * fails.
 */
package com.pridevio.view.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.myapplication.StudyModeActivity;
import com.myapplication.SubmitStudyActivity;
import com.myapplication.TimerService;
import com.myapplication.model.StudyResult;
import com.myapplication.storage.StudyResultStore;
import com.myapplication.util.TimeUtils;
import com.pridevio.activity.DialogActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.RankingListActivity;
import com.pridevio.log.Logger;
import com.pridevio.common.UserInfo;
import com.pridevio.common.StudyInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ThemeDialog;
import com.pridevio.common.AppConfig;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始和结束学习的view
 *
 */
public class StudyTimerViewHolder extends BaseViewHolder implements View.OnClickListener {

	/**学习时间**/
	private TextView studyTimeView;
	/**打断次数**/
	private TextView interruptTimesView;
	/**排名**/
	private TextView rankingView;
	/**开始学习**/
	private TextView toggleButton;
	/**学习时间容器**/
	private LinearLayout studyTimeContainer;
	/**学习计时容器**/
	private LinearLayout reckonContainer;
	
	/**当前是否在学习*/
	private boolean learning;
	
	/**
	 * Casts further down assume this context is an Activity, and onClick and endStudy assume it is
	 * a MainActivity.
	 */
	private Context context5;
	
	/**
	 * Live clock shown while reckonContainer is visible; it is written only from the handler.
	 */
	private TextView learningTimeView;
	
	/**学习时间统计对象**/
	private StudyInfo studyInfo;
	/**用户信息**/
	private UserInfo user;
	
	/**
	 * 学习service
	 */
	private TimerService timerService;

	/**
	 * Message code for elapsed-time ticks; the handler also treats code 3 as a request to stop the
	 * service timers.
	 */
	private static final int MSG_UPDATE_TIME = 0;
	/**40分钟**/
	private static final int SESSION_INTERVAL_MS = 1000*40*60;
	/**上一次Tick的时间**/
	private long lastTickMillis = 0;
	
	/**timer 连接**/
	private TimerServiceConnection serviceConnection;

	/**学习结果存储工具**/
	private StudyResultStore studyRecordStore;
	
	/**
	 * Kept so that showPauseDialog can avoid stacking a second dialog over one that is already
	 * showing.
	 */
	private ThemeDialog tipDialog;
	
	/**
	 * Bound to the main looper, so the view updates inside run on the UI thread whichever thread
	 * posts the messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**定时任务**/
			case MSG_UPDATE_TIME:
				// msg.obj must be a boxed Long holding elapsed milliseconds; any other type throws
				// ClassCastException.
				long elapsed = (Long) msg.obj;
				String duration = TimeUtils.formatDuration(elapsed);
				learningTimeView.setText(duration);
				// The test is exact: only a tick whose value is a multiple of 2,400,000 ms
				// triggers the prompt, e.g. 4,800,000 at 80 minutes.
				if (elapsed > 0 && elapsed % SESSION_INTERVAL_MS == 0) {
					
					//每学习40分钟暂停学习并提示
					
					if (lastTickMillis != elapsed && lastTickMillis != 0) {
						// Reached only when the previous tick was nonzero and differed, so a
						// repeated message with the same value, or the first tick seen by this
						// holder, does not pause again.
						timerService.pauseStudy();
						
						// If MainActivity is on top, the dialog is shown in place; otherwise
						// DialogActivity gets type 2 and the elapsed time, and its result returns
						// to the host under request code 11, the same code endStudy uses.
						boolean isActivityOnTop = isActivityOnTop(context5,MainActivity.class.getName());
						if (isActivityOnTop){
							showPauseDialog();
						}else{
							Intent intent = new Intent(context5,DialogActivity.class);
							intent.putExtra("type",2);
							intent.putExtra("time",elapsed);
							((Activity)context5).startActivityForResult(intent, 11);
						}
						showNotification();
					}
					
				}
				// Recorded after the check so that the next tick can tell a repeat of this value
				// apart.
				lastTickMillis = elapsed;
				break;

			case 3:
				timerService.stopTimers();
				break;
			}
		}
	};
	
	/**
	 * Compares the name against the top activity of the most recent running task, fetched with
	 * getRunningTasks(1); a null context, an empty name or an empty task list all give false.
	 */
	private boolean isActivityOnTop(Context context,String activityName){
		
        if(context == null || TextUtils.isEmpty(activityName))
            return false;
        
        ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list=am.getRunningTasks(1);
        
        if(list!=null&&list.size()>0)
        {
        	return activityName.equals(list.get(0).topActivity.getClassName());
        }
        return false;
	}
	
	public StudyTimerViewHolder(View itemView, Context context) {
		super(itemView, context);
		
		this.context5 = context;
		initViews(itemView);
	}
	
	private void initViews(View view) {
		this.studyTimeView = (TextView) view.findViewById(R.id.tv_today_study_time);
		this.interruptTimesView = (TextView) view.findViewById(R.id.tv_today_interrupt_times);
		this.rankingView = (TextView) view.findViewById(R.id.tv_today_ranking);
		
		this.toggleButton = (TextView) view.findViewById(R.id.tv_start_or_end_learn);
		this.toggleButton.setOnClickListener(this);
		this.studyTimeContainer = (LinearLayout) view.findViewById(R.id.ll_today_study_time_container);
		this.studyTimeContainer.setOnClickListener(this);
		this.reckonContainer   = (LinearLayout) view.findViewById(R.id.ll_reckon_study_time);
		this.reckonContainer.setOnClickListener(this);
		
		View rankingContainer = view.findViewById(R.id.ll_today_whole_country_ranking);
		rankingContainer.setOnClickListener(this);
		
		View interruptContianer = view.findViewById(R.id.ll_today_interrupt_times_container);
		interruptContianer.setOnClickListener(this);
		
		learningTimeView = (TextView) view.findViewById(R.id.tv_is_learning_time);
	}
	

	@Override
	public void bindData(Object data) {
		super.bindData(data);
		
		// The store is created on the first bind and reused afterwards; uploadStudyData relies on
		// it, so the holder must be bound before an upload fails.
		if(studyRecordStore == null){
			this.studyRecordStore = new StudyResultStore(context5);
		}
		
		// A null item leaves every text and the button as they were.
		studyInfo = (StudyInfo) data;
		if(studyInfo != null){
			// A null or empty time shows "0h"; otherwise "h" is appended, e.g. "2.5" becomes
			// "2.5h".
			if(TextUtils.isEmpty(studyInfo.studyTime)){
				this.studyTimeView.setText("0h");
			}else{
				this.studyTimeView.setText(studyInfo.studyTime + "h");
			}
			this.interruptTimesView.setText(studyInfo.interruptTimes);
			this.rankingView.setText(studyInfo.ranking);
			
			// An empty ranking falls back to "0", overwriting the unconditional setText just
			// above.
			if(!TextUtils.isEmpty(studyInfo.ranking)){
				this.rankingView.setText(studyInfo.ranking);
			}else{
				this.rankingView.setText(String.valueOf(0));
			}
			// This only switches into the learning display; a false flag does not reset the
			// button, so that state persists until onClick or resetLearningState changes it.
			if(studyInfo.studying){
				learning = true;
				this.toggleButton.setText(context5.getResources().getString(R.string.text_end_learn));
				this.studyTimeContainer.setVisibility(View.GONE);
				this.reckonContainer.setVisibility(View.VISIBLE);
			}
			
			
		}
	}
	
	public void setUser(UserInfo user){
		this.user = user;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Without a user, a tap on any listened view goes to login, and the cast requires a
		// MainActivity host.
		if(user == null){
			((MainActivity)context5).showLogin();
		}else{
			switch (v.getId()) {
			case R.id.tv_start_or_end_learn:
				// Local state is flipped first and mirrored into studyInfo, which must have been
				// set by bindData.
				learning = !learning;
				studyInfo.learning = learning;
				if (learning) {
					this.toggleButton.setText(context5.getResources().getString(R.string.text_end_learn));
					Drawable drawable = context5.getResources().getDrawable(R.drawable.end_study);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					this.toggleButton.setBackgroundResource(R.drawable.bg_start_study);
					this.toggleButton.setTextColor(context5.getResources().getColor(R.color.white));
					this.toggleButton.setCompoundDrawables(null, null, drawable, null);
					this.studyTimeContainer.setVisibility(View.GONE);
					this.reckonContainer.setVisibility(View.VISIBLE);
					
					// A new connection is made on each start; timers start only in
					// onServiceConnected, so timerService stays null until the bind completes.
					serviceConnection = new TimerServiceConnection();
	                Intent intent = new Intent(context5, TimerService.class);
	                context5.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
					
				} else {
					//停止学习
					this.toggleButton.setText(context5.getResources().getString(R.string.text_start_learn));
					Drawable drawable = context5.getResources().getDrawable(R.drawable.start_study);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					
					// setBackground exists from API 16; older versions clear the background
					// through setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT >= 16){
						this.toggleButton.setBackground(null);
					}else{
						this.toggleButton.setBackgroundDrawable(null);
					}
					this.toggleButton.setTextColor(context5.getResources().getColor(R.color.light_orange));
					this.toggleButton.setCompoundDrawables(null, null, drawable, null);
					this.reckonContainer.setVisibility(View.GONE);
					this.studyTimeContainer.setVisibility(View.VISIBLE);
					
					// endStudy does not unbind the service; only resetLearningState does.
					endStudy();
				}
				break;
			// Both the study-time and interrupt containers open StudyModeActivity; reckonContainer
			// has a listener but no case, so a logged-in tap on it does nothing.
			case R.id.ll_today_study_time_container:
			case R.id.ll_today_interrupt_times_container:
				Intent intent = new Intent(context5,StudyModeActivity.class);
				context5.startActivity(intent);
				break;
			case R.id.ll_today_whole_country_ranking:
				Intent mintent = new Intent(context5,RankingListActivity.class);
				context5.startActivity(mintent);
				break;
			}
		}
		
	}
	
	/**
	 * 显示对话框
	 */
	public void showContinueDialog(){
		View dialogView = LayoutInflater.from(context5).inflate(R.layout.dialog_tip_continue_or_end_learn, null, false);
		TextView tipContentView = (TextView) dialogView.findViewById(R.id.tv_tip_content);
		// Integer division truncates, e.g. 2,459,000 ms gives 40 minutes; the service must already
		// be connected.
		int mintu = (int) (timerService.getElapsedTime()/(60*1000));
		tipContentView.setText(String.format(context5.getString(R.string.text_dialog_tip_content), mintu));
		ThemeDialog continueOrEndDialog = new ThemeDialog.ThemeDialogBuilder(context5)
			.setContentView(dialogView)
			.setPositiveButton(R.string.text_dialog_btn_continue_learn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Continue restarts the service timers, whereas the pause dialog resumes them
					// with resumeStudy.
					timerService.restartTimers();
				}
			})
			.setNegativeButton(R.string.text_dialog_btn_end_learn, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					endStudy();
				}
			}).create();
		
		continueOrEndDialog.setCanceledOnTouchOutside(false);
		continueOrEndDialog.show();
	}
	
	/**
	 * 结束学习
	 */
	private void endStudy(){
		if (timerService != null) {
			timerService.finishTimers();
		}

    	Intent intent = new Intent(context5,SubmitStudyActivity.class);
    	((MainActivity)context5).startActivityForResult(intent, 11);
	}
	
	
	private void showPauseDialog(){
		
		// A dialog already on screen is not stacked; a dismissed one is replaced by a fresh
		// instance.
		if(tipDialog == null || !tipDialog.isShowing()){

			
			View dialogView = LayoutInflater.from(context5).inflate(R.layout.dialog_tip_continue_or_end_learn, null, false);
			TextView tipContentView = (TextView) dialogView.findViewById(R.id.tv_tip_content);
			// Float division keeps the fraction, e.g. 2,430,000 ms gives 40.5.
			float mintu = (float) (timerService.getElapsedTime()/(60*1000f));
			tipContentView.setText(String.format(context5.getString(R.string.text_dialog_tip_content), mintu));
			tipDialog = new ThemeDialog.ThemeDialogBuilder(context5)
				.setContentView(dialogView)
				.setPositiveButton("继续学习", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						timerService.resumeStudy();
						dialog.dismiss();
					}
				})
				.setNegativeButton("停止学习", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						endStudy();
						dialog.dismiss();
					}
				}).create();
			
			tipDialog.setCanceledOnTouchOutside(false);
			// Neither back nor an outside tap closes it, so the user has to choose continue or
			// stop.
			tipDialog.setCancelable(false);
			tipDialog.show();
		}
	}
	
	private void showNotification(){
	    //创建NotificationManager
	    NotificationManager notificationManager = (NotificationManager) context5.getSystemService(Context.NOTIFICATION_SERVICE);
	    //创建构造器
	     Notification.Builder builder = new Notification.Builder(context5);
	     //设置PendingIntent
	     Intent intent = new Intent();
	     PendingIntent i = PendingIntent.getActivity(context5,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	     //设置图片,通知标题,发送时间,提示方式等属性
	     builder.setSmallIcon(R.drawable.ic_launcher) //设置图标
	     .setContentIntent(i)
	     .setTicker("错题会") //通知首次出现在通知栏，带上升动画效果的
	     .setContentTitle("错题会") //设置通知标题
	     .setContentText("您已经学习了40分钟了") //设置通知内容
	     .setShowWhen(true) //通知产生的时间，会在通知信息里显示
	     .build();
	 
	    //得到Notification
	    Notification notification = builder.getNotification();
	    // Defaults and flags are assigned outright, replacing whatever the builder set, so the
	    // notification keeps only sound and auto-cancel.
	    notification.defaults = Notification.DEFAULT_SOUND;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    // A fixed id of 0 means each new prompt replaces the previous notification rather than
	    // adding another.
	    notificationManager.notify( 0, notification);
	}

	/**
	 * 恢复学习状态
	 */
	@SuppressLint("ResourceAsColor")
	public void resetLearningState(){
		// Timers are finished before unbinding. Unbinding a connection that is not bound throws
		// IllegalArgumentException, which is caught so that the UI reset below still runs.
		// serviceConnection is never cleared, so a repeated reset takes that path again.
		if (timerService != null) {
			timerService.finishTimers();
		}
		try {
			if (serviceConnection != null) {
				context5.unbindService(serviceConnection);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Restores the not-learning look from onClick's stop branch, but without opening
		// SubmitStudyActivity.
		learning = false;
		//停止学习
		this.toggleButton.setText(context5.getResources().getString(R.string.text_start_learn));
		this.reckonContainer.setVisibility(View.GONE);
		this.studyTimeContainer.setVisibility(View.VISIBLE);
		Drawable drawable = context5.getResources().getDrawable(R.drawable.start_study);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		if (android.os.Build.VERSION.SDK_INT >= 16){
			this.toggleButton.setBackground(null);
		}else{
			this.toggleButton.setBackgroundDrawable(null);
		}
		this.toggleButton.setTextColor(context5.getResources().getColor(R.color.light_orange));
		this.toggleButton.setCompoundDrawables(null, null, drawable, null);
	}
	
	public void pauseTimer(){
		// This does nothing until the service has connected.
		if (timerService != null) {
			timerService.pauseStudy();
		}
	}
	
	public boolean isLearning(){
		return learning;
	}
	
	/**
	 * 连接后开始计时
	 *
	 */
	class TimerServiceConnection implements ServiceConnection {
        /**
         * Left empty, so timerService keeps its last reference after a disconnect.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * The handler is handed to the service before startTimers is called.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 建立连接
            timerService = ((TimerService.LocalBinder) service).getService();
            // 设置任务执行Handler
            timerService.setHandler(handler);
            // 开始执行任务
            timerService.startTimers();
        }
    }
	
	/**
	 * 上传数据
	 */
	public void uploadStudyData(){
		// Elapsed time is sent in whole seconds, truncated, e.g. 2,400,999 ms gives 2400;
		// post_time and interrupt_times both take the interrupt count.
		long time = timerService.getElapsedTime()/1000;
		int post_time = timerService.getInterruptCount();
		int total_interrupt_time = timerService.getInterruptTimesSum();
		int interrupt_times = timerService.getInterruptCount();
		String interrupt_detail = timerService.getInterruptTimeSum();

		// Both user and timerService must be non-null here, or the calls above and below throw.
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", String.valueOf(user.pupilId)));
		params.addBodyParameter(new BasicNameValuePair("post_time", String.valueOf(post_time)));
		params.addBodyParameter(new BasicNameValuePair("time", String.valueOf(time)));
		params.addBodyParameter(new BasicNameValuePair("total_interrupt_time", String.valueOf(total_interrupt_time)));
		params.addBodyParameter(new BasicNameValuePair("interrupt_times", String.valueOf(interrupt_times)));
		params.addBodyParameter(new BasicNameValuePair("interrupt_detail", interrupt_detail));
		StringBuffer subjectbuffer = new StringBuffer();
		Logger.debug("------time = "+time);
		params.addBodyParameter(new BasicNameValuePair("subject", subjectbuffer.toString()));
		
		utils.send(HttpRequest.HttpMethod.POST,AppConfig.SERVER + "/post_data.json", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Logger.debug("--------onSuccess result = " + result);
				// A successful HTTP reply is never stored locally; if its body is not valid JSON
				// the error is only printed.
				try {
					JSONObject jsonObject = new JSONObject(result);
					jsonObject.getInt("s");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				//上报失败了，保存到本地
				timerService.saveRequestTime(System.currentTimeMillis() / 1000);
				// On failure the request time is saved on the service in seconds, and the same
				// captured values that were posted are stored as a StudyResult.
				String userid = String.valueOf(user.pupilId);
                StudyResult studyRecord = new StudyResult(
                		userid, post_time,
                        time, total_interrupt_time, interrupt_times,
                        interrupt_detail, subjectbuffer.toString());
                studyRecordStore.insert(studyRecord);

			}
		});
	
	}
	

	/** 主页列表回收本卡时：学习中的计时暂停、结束、是否在学习，同 pauseTimer、resetLearningState、isLearning */
	public void clearAnimation() {
		// Clears only the item view's animation; timer and learning state are untouched.
		itemView.clearAnimation();
	}

	public void stopAnimation() {
		pauseTimer();
	}

	public boolean isAnimating() {
		return isLearning();
	}

	public void release() {
		resetLearningState();
	}
}
