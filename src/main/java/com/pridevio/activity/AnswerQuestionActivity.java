/*
 * Shows a pupil's questions for one subject, with a summary of the pupil's answer card above the
 * list. initData registers a refresh receiver and reads the subject list extra. It then builds the
 * subject popup, which inserts a recharge entry at index 0, and loads the subject now at index 1.
 * loadData sends a card request and a topics request. onTaskResult stores each result in a field
 * and posts its task type to resultHandler, which updates the views. Choosing a subject in the
 * popup reloads both requests; pull-to-refresh and the broadcast reload only the topics.
 */
package com.pridevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AnswerCardInfo;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.AnswerCardRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PupilQuestionsRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.SwipeRefreshLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnswerQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{
	private ListView listView;
	private View emptyView;
	private TextView backButton;
	private ImageView messageButton;
	private TextView titleView;
	private TextView closingDateView;
	private TextView answerTimeView;
	/**
	 * Formats the card deadline as a date only; the adapter keeps its own month-day-time format
	 * for each row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private List<String> subjectList = new ArrayList<String>();
	/**
	 * Null until the first topics result arrives; the adapter's getCount treats null as an empty
	 * list.
	 */
	private List<CreateTopicInfo> topicList;
	private TopicAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private PopupWindow popupWindow;
	private static final int PAGE_SIZE = 10;
	/**
	 * Set by onTaskResult and read by resultHandler and the charge helpers; it stays null when the
	 * request returns no card.
	 */
	private AnswerCardInfo answerCard;
	/**
	 * Shared by both failure cases, so it holds whichever error message arrived last.
	 */
	private String message;
	private UserInfo userInfo;
	/**
	 * Follows the popup choice, so pull-to-refresh and the broadcast reload the subject the user
	 * last picked.
	 */
	private String currentSubject;
	private TopicReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_question);
		initViews();
		initData();
	}
	
	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		messageButton = (ImageView) findViewById(R.id.btn_message);
		messageButton.setImageResource(R.drawable.message_add);
		messageButton.setVisibility(View.VISIBLE);
		messageButton.setOnClickListener(this);
		closingDateView = (TextView) findViewById(R.id.tv_closing_date);
		answerTimeView = (TextView) findViewById(R.id.tv_answer_time);
		listView = (ListView) findViewById(R.id.lsv_answer_mic_list);
		emptyView = findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Only a pull from the top starts a refresh, which onRefresh handles.
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(this);
	}
	
	@Override
	public void initData() {
	    // Registered here and unregistered in onDestroy, so the two calls stay paired across the
	    // activity's life.
	    receiver = new TopicReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("refresh_answer_data");
	    registerReceiver(receiver, filter);
	    userInfo = app.getSessionManager().getUserInfo(this);
		subjectList = getIntent().getStringArrayListExtra("subjectList");
		// Must run before the subject is read below, because addPopupItems inserts into
		// subjectList and shifts every subject up by one index.
		initPopup();
		adapter = new TopicAdapter(this);
		listView.setAdapter(adapter);
		// index 0 holds the recharge entry added by the popup
		currentSubject = subjectList.get(1);
		titleView.setText(currentSubject + "答疑课");
		loadData(currentSubject);
	}
	
	private void loadData(String subject){
	    // Both requests answer through onTaskResult, and resultHandler hides the loading indicator
	    // when either result arrives.
	    showLoading(true);
        sendRequest(new AnswerCardRequest(userInfo.pupilId, subject), this);//答疑卡
        sendRequest(new PupilQuestionsRequest(userInfo.pupilId, subject), this);//提问微课
	}
	
	private void initPopup(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_answer_popup_layout, null);
		addPopupItems(view);
		// Passing true makes the popup focusable. It is 122dp wide, which onClick relies on when
		// placing it.
		popupWindow = new PopupWindow(view, CommonUtils.dpToPx(122), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// With a background set and outside touches enabled, a tap outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_drop_down));
	}
	
	private void addPopupItems(LinearLayout view){
		// Mutates the list taken from the intent, so from here on index 0 is the recharge entry,
		// not a subject.
		subjectList.add(0, "充值");
		for(String subject : subjectList){
			view.addView(createPopupItem(subject));
		}
	}
	
	private TextView createPopupItem(String text){
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(40));
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(text);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setTextSize(13f);
		// The tag repeats the text so popupItemClickListener can tell the recharge entry from a
		// subject without reading the view's text.
		textView.setTag(text);
		textView.setOnClickListener(popupItemClickListener);
		textView.setCompoundDrawablePadding(CommonUtils.dpToPx(10));
		int subjectIcon = getSubjectIcon(text);
		textView.setCompoundDrawablesWithIntrinsicBounds(subjectIcon, 0, 0, 0);
		return textView;
	}
	
	private View.OnClickListener popupItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Recharge opens the recharge screen and leaves the current subject unchanged. A
			// subject becomes currentSubject before loading, so resultHandler's title update uses
			// the new subject.
			String tag = (String) view.getTag();
			if("充值".equals(tag)){
				AnswerFunctionActivity.start(AnswerQuestionActivity.this, null, 10);
			}else{
				currentSubject = tag;
				loadData(tag);
			}
			popupWindow.dismiss();
		}
	};
	
	private int getSubjectIcon(String subject){
		// The recharge entry gets its own icon; every other entry, whatever the subject, gets the
		// same physics icon.
		return subject.equals("充值") ? R.drawable.drop_down_recharge : R.drawable.drop_down_physics;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_message:
			// The x position is screen width minus 132dp; the popup is 122dp wide, so it ends 10dp
			// from the right edge.
			popupWindow.showAtLocation(messageButton, Gravity.NO_GRAVITY,
					ClientApplication.getScreenWidth() - CommonUtils.dpToPx(132), getPopupYOffset());
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Refresh reloads only the topics, so the card summary keeps its earlier values.
		refreshLayout.setRefreshing(true);
		sendRequest(new PupilQuestionsRequest(userInfo.pupilId, currentSubject), this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    // Auto-matched topics with no video go to the related-answer screen. Others open the topic
	    // view when there is no video and the player when there is one.
	    CreateTopicInfo topic = topicList.get(position);
	    if(topic.isAutoMatch && (topic.microCourseInfo == null || TextUtils.isEmpty(topic.microCourseInfo.videoIds))){
	        RelevantAnswerActivity.start(this, topic, null);
	    }else{
          if(TextUtils.isEmpty(topic.microCourseInfo.videoIds)){
                List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
                topics.add(topic);
                Intent intent = new Intent(this, TopicViewActivityNew.class);
                intent.putExtra("subjectInfo", buildSubjectInfo(topic.mSubjectType));
                intent.putExtra("topicInfo", topic);
                intent.putExtra("isFromTiMiaoSha", true);
                // The single-topic list is passed alongside topicInfo under its own key.
                intent.putExtra("topics", (Serializable) topics);
                startActivity(intent);
            }else {
                MicroCourseInfo microCourse = topic.microCourseInfo;
                Intent intent = new Intent(this, MediaPlayActivityForMicroCourse.class);
                intent.putExtra("course_id", microCourse.courseId);
                intent.putExtra("hideBottomView", true);
                // The player receives a one-item list and starts at position 0.
                intent.putExtra("micro_infos", (Serializable)Arrays.asList(microCourse));
                intent.putExtra("curPosition", 0);
                startActivity(intent);
            }
	    }
	}
	
	private SubjectInfo buildSubjectInfo(String subjectType){
        SubjectInfo subjectInfo = new SubjectInfo();
        subjectInfo.subjectType = subjectType;
        // The name is derived from the subject type by CommonUtils rather than taken from the
        // topic.
        subjectInfo.subjectName = CommonUtils.getSubjectCode(subjectType);
        return subjectInfo;
    }
	
	private int getPopupYOffset() {
		// Looks up the status bar height by its framework dimension name and falls back to 0 when
		// the resource is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if(resourceId > 0){
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		// Places the popup below the status bar plus 50dp, for example 72px + 50dp × 3 = 222px at
		// density 3.
		int yOffset = statusBarHeight + CommonUtils.dpToPx(50);
		Logger.debug("-----------yOffset = " + yOffset);
		return yOffset;
	}
	
	private class TopicAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private SimpleDateFormat timeFormat;
		private DisplayImageOptions displayOptions;

		public TopicAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Row times use month.day hour:minute, for example a creation time on 5 March at 14:07
			// shows as "03.05 14:07".
			timeFormat = new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
			// Images are cached in memory but not on disk, and a failed load shows the fail
			// drawable.
			displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(false)
			.showImageOnFail(R.drawable.topic_load_fail)
			.considerExifParams(true).build();
		}

		@Override
		public int getCount() {
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CreateTopicInfo info = (CreateTopicInfo) getItem(position);
			TopicViewHolder holder = null;
			if(convertView == null){
				holder = new TopicViewHolder();
				convertView = inflater.inflate(R.layout.item_answer_mic_list, parent, false);
				holder.autoMatchLabel = (TextView) convertView.findViewById(R.id.tv_is_auto_match);
				holder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
				holder.titleText = (TextView) convertView.findViewById(R.id.video_title);
				holder.timeText = (TextView) convertView.findViewById(R.id.item_mic_time);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.iv_mic_image);
				holder.imageView2 = (ImageView) convertView.findViewById(R.id.iv_mic_image1);
				holder.imageView3 = (ImageView) convertView.findViewById(R.id.iv_mic_image2);
				holder.lookButton = (TextView) convertView.findViewById(R.id.item_look_mic);
				holder.notAnswerText = (TextView) convertView.findViewById(R.id.item_have_not_answer);
				holder.container = (LinearLayout) convertView.findViewById(R.id.ll_topic_container);
				convertView.setTag(holder);
			}else{
				holder = (TopicViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, not only when the view is created, because recycled
			// views must act on the topic now shown rather than an earlier one.
			holder.container.setOnClickListener(new View.OnClickListener() {
			    @Override
                public void onClick(View v) {
			        // Uses the same auto-match test as the label below. Matching rows open related
			        // answers and all others open the answer detail screen.
			        if(info.isAutoMatch && (info.microCourseInfo == null || TextUtils.isEmpty(info.microCourseInfo.videoIds))){
			            RelevantAnswerActivity.start(AnswerQuestionActivity.this, info, null);
			        }else{
    			        Intent intent = new Intent(AnswerQuestionActivity.this, AnswerDetailActivityNew.class);
    			        intent.putExtra("topicInfo", info);
    			        startActivity(intent);
			        }
			    }
			});
			holder.lookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Logger.debug("-----answerId = " + info.answerId + "-----totalEvaluationValue = " + info.totalEvaluationValue);
                    Logger.debug("-----questionId = " + info.questionId);
                    MicroCourseInfo microCourse = info.microCourseInfo;
                    // The answer is shown only when an answer exists (answerId above 0) and
                    // totalEvaluationValue is negative.
                    boolean showAnswer = info.answerId > 0 && info.totalEvaluationValue < 0 ;
				    MediaPlayActivityForMicroCourse.start(AnswerQuestionActivity.this, info, microCourse.courseId, (List<MicroCourseInfo>) Arrays.asList(microCourse), showAnswer);
				}
			});
			if(info.isAutoMatch && (info.microCourseInfo == null || TextUtils.isEmpty(info.microCourseInfo.videoIds))){
			    holder.autoMatchLabel.setVisibility(View.VISIBLE);
			}else{
			    holder.autoMatchLabel.setVisibility(View.GONE);
			}
			// Rows are numbered from 1, so position 0 shows "1".
			holder.positionText.setText(String.valueOf(position+1));
			if(!TextUtils.isEmpty(info.mKnowledgePoint)){
				holder.titleText.setText(info.mKnowledgePoint);
			}else{
				// Topics with no knowledge point show a fixed placeholder text.
				holder.titleText.setText("暂无知识点");
			}
			holder.timeText.setText(timeFormat.format(new Date(info.mCreateTime)));
			bindImages(info, holder);
			// The look button appears only when the topic has a micro course with video ids;
			// otherwise the not-answered label replaces it.
			if(info.microCourseInfo == null || TextUtils.isEmpty(info.microCourseInfo.videoIds)){
				holder.lookButton.setVisibility(View.GONE);
				holder.notAnswerText.setVisibility(View.VISIBLE);
			}else{
				holder.lookButton.setVisibility(View.VISIBLE);
				holder.notAnswerText.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * mTopUrlKey holds comma-separated keys. Each key is hashed with BitmapCache.md5 and
		 * appended to IMAGE_BASE_URL. One, two or three keys fill that many image views in order
		 * and hide the rest, and an empty key string hides all three.
		 */
		private void bindImages(final CreateTopicInfo info, TopicViewHolder holder){
			if(!TextUtils.isEmpty(info.mTopUrlKey)){
				String[] urls = info.mTopUrlKey.split(",");
				if(urls.length == 1){
					String md5 = BitmapCache.md5(urls[0]);
					String imageUrl = AppConfig.IMAGE_BASE_URL + md5;
					ImageLoader.getInstance().displayImage(imageUrl, holder.imageView1, displayOptions, imageLoadListener);
					holder.imageView1.setVisibility(View.VISIBLE);
					holder.imageView2.setVisibility(View.GONE);
					holder.imageView3.setVisibility(View.GONE);
				}else if(urls.length == 2){
					String md5 = BitmapCache.md5(urls[0]);
					String imageUrl = AppConfig.IMAGE_BASE_URL + md5;
					ImageLoader.getInstance().displayImage(imageUrl, holder.imageView1, displayOptions, imageLoadListener);
					holder.imageView1.setVisibility(View.VISIBLE);
					String md5_2 = BitmapCache.md5(urls[1]);
					String imageUrl2 = AppConfig.IMAGE_BASE_URL + md5_2;
					ImageLoader.getInstance().displayImage(imageUrl2, holder.imageView2, displayOptions, imageLoadListener);
					holder.imageView2.setVisibility(View.VISIBLE);
					holder.imageView3.setVisibility(View.GONE);
				}else if(urls.length == 3){
					String md5_1 = BitmapCache.md5(urls[0]);
					String imageUrl1 = AppConfig.IMAGE_BASE_URL + md5_1;
					ImageLoader.getInstance().displayImage(imageUrl1, holder.imageView1, displayOptions, imageLoadListener);
					holder.imageView1.setVisibility(View.VISIBLE);
					String md5_2 = BitmapCache.md5(urls[1]);
					String imageUrl2 = AppConfig.IMAGE_BASE_URL + md5_2;
					ImageLoader.getInstance().displayImage(imageUrl2, holder.imageView2, displayOptions, imageLoadListener);
					holder.imageView2.setVisibility(View.VISIBLE);
					String md5_3 = BitmapCache.md5(urls[2]);
					String imageUrl3 = AppConfig.IMAGE_BASE_URL + md5_3;
					ImageLoader.getInstance().displayImage(imageUrl3, holder.imageView3, displayOptions, imageLoadListener);
					holder.imageView3.setVisibility(View.VISIBLE);
				}
			}else {
				holder.imageView1.setVisibility(View.GONE);
				holder.imageView2.setVisibility(View.GONE);
				holder.imageView3.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Created once per inflated row and stored as its tag, so recycled rows skip the
		 * findViewById calls.
		 */
		class TopicViewHolder{
		    private LinearLayout container;
			TextView autoMatchLabel;
			TextView positionText;
			TextView titleText;
			TextView timeText;
			TextView lookButton;
			TextView notAnswerText;
			ImageView imageView1;
			ImageView imageView2;
			ImageView imageView3;
		}
	}
	
	/**
	 * A single listener is shared by every image load in the list.
	 */
	private ImageLoadingListener imageLoadListener = new ResizeImageListener();
	
	/**
	 * Resizes each loaded image to nearly the full screen width and scales its height to keep the
	 * bitmap's aspect ratio.
	 */
	public static class ResizeImageListener extends SimpleImageLoadingListener {
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					ViewGroup.LayoutParams params = imageView
							.getLayoutParams();
					// Example: screen width 1080 and density 3 give 1080 − 114 = 966px, and an
					// 800×600 bitmap then gets height 966/800 × 600 = 724px after truncation.
					params.width = ClientApplication.getScreenWidth() - (int)(38*CommonUtils.density);
					params.height = (int) ( (float)(params.width)/loadedBitmap.getWidth() * loadedBitmap.getHeight() );
					imageView.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Created on the activity's thread without an explicit looper, so view updates from
	 * onTaskResult run on that thread.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int serviceID = R.string.text_answer_time;
		    showLoading(false);
			switch (msg.what) {
			case 306: // answer card loaded
			    titleView.setText(currentSubject + "答疑课");
				if(answerCard != null){
					Logger.debug("----------getCostChargeValue = " + answerCard.getCostChargeValue());
					Logger.debug("----------getLeftChargeValue = " + answerCard.getLeftChargeValue());
					// A positive deadline is shown as a date. Zero or negative shows the expired
					// text, as does a missing card below.
					if(answerCard.getDeadline() > 0){
						closingDateView.setText(String.format(getString(R.string.text_answer_closing_date), 
								dateFormat.format(new Date(answerCard.getDeadline()))));
					}else{
						closingDateView.setText(String.format(getString(R.string.text_answer_closing_date), "已到期"));
					}
					// A negative remaining value switches to the alternate time string;
					// formatChargeTime prints its magnitude.
					if(answerCard.getLeftChargeValue() < 0){
						serviceID = R.string.text_answer_time_1;
					}
					answerTimeView.setText(formatChargeTime(serviceID));
				}else {
					closingDateView.setText(String.format(getString(R.string.text_answer_closing_date), "已到期"));
					// With no card, all four time fields read "0", and padTwoDigits is not used
					// here.
					answerTimeView.setText(String.format(getString(R.string.text_answer_time), 
							String.valueOf(0), String.valueOf(0), String.valueOf(0),
							String.valueOf(0)));
				}
				break;
			case 307: // answer card failed
				showToast(message);
				break;
			case 310: // topics loaded
				// Stops the pull-to-refresh spinner only if one is running, since loads from
				// loadData and the receiver do not start it.
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
				}
				adapter.notifyDataSetChanged();
				// The empty view is shown or hidden directly, in addition to the list's own
				// setEmptyView handling.
				if(topicList == null || topicList.isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
				break;
			case 311: // topics failed
				showToast(message);
				break;
			}
		};
	};
	
	@Override
	public void onTaskResult(int taskType, BaseRequest request) {
		// Task types pair success and failure per request: 306/307 for the answer card and 310/311
		// for the topics. The instanceof checks keep a result from being read from the wrong
		// request type.
		switch (taskType) {
		case 306:
			if (request instanceof AnswerCardRequest) {
				AnswerCardRequest answerRequest = (AnswerCardRequest) request;
				answerCard = answerRequest.getAnswerCard();
			}
			resultHandler.sendEmptyMessage(306);
			break;
		case 307:
			 if (request instanceof AnswerCardRequest) {
                 AnswerCardRequest answerRequest = (AnswerCardRequest) request;
                 message = answerRequest.getErrorMessage();
             }
			resultHandler.sendEmptyMessage(307);
			break;
		case 310:
			if(request instanceof PupilQuestionsRequest){
				PupilQuestionsRequest topicRequest = (PupilQuestionsRequest) request;
				topicList = topicRequest.getTopics();
			}
			resultHandler.sendEmptyMessage(310);
			break;
			
		case 311:
			if(request instanceof PupilQuestionsRequest){
				PupilQuestionsRequest topicRequest = (PupilQuestionsRequest) request;
				message = topicRequest.getErrorMessage();
			}
			resultHandler.sendEmptyMessage(311);
			break;
		}
	}

	/**
	 * Splits each value into two two-digit parts by 60. Example: cost 125 gives "02" and "05".
	 * Remaining −125 gives −125/60 = −2 and −125%60 = −5, because Java division truncates toward
	 * zero, and Math.abs turns these into "02" and "05".
	 */
	private String formatChargeTime(int id){
		return String.format(getString(id), 
				padTwoDigits(answerCard.getCostChargeValue() / 60), padTwoDigits(answerCard.getCostChargeValue() % 60),
				padTwoDigits(Math.abs(answerCard.getLeftChargeValue() / 60)), padTwoDigits(Math.abs(answerCard.getLeftChargeValue() % 60)));
	}
	
    /**
     * Prefixes a zero below 10, so 7 becomes "07" and 42 stays "42".
     */
    public String padTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }
    
    /**
     * Rounds up, so a cost of 125 gives ceil(2.08) = 3.
     */
    private int getCostMinutes(){
    	Logger.debug("----------Math.ceil(value*1.0f/60) = " + Math.ceil(answerCard.getCostChargeValue()*1.0f/60));
    	return (int) Math.ceil(answerCard.getCostChargeValue()*1.0f/60);
    }
    
    public int getSurplusMinutes(){
    	// Rounds down toward negative infinity, so 125 gives 2 and −30 gives floor(−0.5) = −1.
    	int floor = (int) Math.floor(answerCard.getLeftChargeValue()*1.0/60);
    	Logger.debug("---------------getSurplusTime = " + Math.floor(answerCard.getLeftChargeValue()*1.0/60));
    	return floor;
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    unregisterReceiver(receiver);
	}
	
	/**
	 * Handles the "refresh_answer_data" broadcast by reloading only the topics for currentSubject,
	 * not the answer card.
	 */
	class TopicReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            showLoading(true);
            PupilQuestionsRequest request = new PupilQuestionsRequest(userInfo.pupilId, currentSubject);
            sendRequest(request, AnswerQuestionActivity.this);
        }
	}
}
