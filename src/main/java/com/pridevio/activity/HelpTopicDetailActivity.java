/*
 * Shows the detail of a topic someone asked for help with. onCreate looks up the views, then
 * initData reads a HelpInfo from the intent and sends a TopicListRequest for that topic id.
 * onTaskResult stores the returned topic in topicInfo and posts a message to handler27, which
 * hides the loading indicator and, on 201 with a topic, calls showTopicDetail. That method fills
 * the question and answer images, tags, importance rating, text answer, error count, summary and
 * the collapsible micro-course and study-plan lists. topicInfo is shared state set by the callback
 * and read by the display methods and both list click listeners, so those only work after a result
 * arrives.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.MicroCourseAdapter;
import com.pridevio.adapter.StudyPlanAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.HelpInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicListRequest;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.CustomListView;

import java.io.Serializable;

public class HelpTopicDetailActivity extends BaseActivity
{
/**
 * Intent extra key under which the caller passes the serialized HelpInfo that initData reads.
 */
public static final String HELP_INFO_KEY = "helpInfo";
	
	private TextView backButton;
	
	private TextView titleView;

	/**
	 * Question images, filled in order from the comma-separated key list in loadImages; each is
	 * made visible only when loadImages assigns it an image.
	 */
	private ImageView topicImageFirst;
	private ImageView topicImageSecond;
	private ImageView topicImageThird;
	
	/**
	 * Answer images, filled the same way as the question images but from the answer key list.
	 */
	private ImageView answerImageFirst;
	private ImageView answerImageSecond;
	private ImageView answerImageThird;
	
	/**
	 * Rating is the 1-based position of the topic's importance string in the topic_importances
	 * array; see showImportance.
	 */
	private RatingBar importanceBar;
	
	private AutoLineRadioGroup knowledgePointGroup;
	private AutoLineRadioGroup tagGroup;
	
	private TextView textAnswerView;
	
	private TextView errorNumView;
	private TextView summarizeView;
	
	/**
	 * Header row that toggles microCourseList; its click listener is only attached in
	 * showTopicDetail when there is at least one course.
	 */
	public View microCourseLayout;
	public TextView microCourseCountView;
	public CustomListView microCourseList;
	private MicroCourseAdapter microCourseAdapter;
	
	public View studyPlanLayout;
	public TextView studyPlanCountView;
	public CustomListView studyPlanList;
	private StudyPlanAdapter studyPlanAdapter;
	
	/**
	 * Built in initData with disk caching only, so each display decodes again from the disk cache
	 * rather than reusing a memory copy.
	 */
	DisplayImageOptions displayOptions;
	
	private UserInfo user;
	
	private HelpInfo helpInfo;
	
	/**
	 * Topic returned by the request; null until onTaskResult runs, and read by showTopicDetail and
	 * the list click listeners.
	 */
	private CreateTopicInfo topicInfo;
	
	/**
	 * One listener instance shared by all six image views, resizing whichever view finished
	 * loading.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageSizeAdjustListener();

	// Stretches a loaded image to the screen width minus margins, keeping its aspect ratio
	private static class ImageSizeAdjustListener extends SimpleImageLoadingListener
	{

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			// A failed load passes no bitmap, so the view keeps its layout size and shows the
			// failure drawable from displayOptions.
			if(loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				if(imageView != null)
				{
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					// Width is the screen width minus 56 dp of margins; e.g. a 1080 px screen at
					// density 3 gives 1080 - 168 = 912 px.
					params.width = ClientApplication.getScreenWidth() - (int)(8 * 7 * CommonUtils.density);
					// Height keeps the bitmap's aspect ratio: a 600x400 bitmap at width 912 gives
					// 912 / 600 * 400 = 608 px.
					params.height = (int)((float)params.width / (float)loadedImage.getWidth() * loadedImage.getHeight());
					imageView.setLayoutParams(params);
				}
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_topic_detail);
		
		// Views must be looked up before initData, because the request result later writes into
		// them.
		this.initViews();
		this.initData();
	}

	@Override
	public void initViews()
	{
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("求助错题");
		
		topicImageFirst = (ImageView) findViewById(R.id.topic_view);
		topicImageFirst.setOnClickListener(this);
		topicImageSecond = (ImageView) findViewById(R.id.topic_view1);
		topicImageSecond.setOnClickListener(this);
		topicImageThird = (ImageView) findViewById(R.id.topic_view2);
		topicImageThird.setOnClickListener(this);
		
		answerImageFirst = (ImageView) findViewById(R.id.picture_answer_content);
		answerImageFirst.setOnClickListener(this);
		answerImageSecond = (ImageView) findViewById(R.id.picture_answer_content1);
		answerImageSecond.setOnClickListener(this);
		answerImageThird = (ImageView) findViewById(R.id.picture_answer_content2);
		answerImageThird.setOnClickListener(this);
		
		importanceBar = (RatingBar) findViewById(R.id.rat_create_importance);
		
		knowledgePointGroup = (AutoLineRadioGroup) findViewById(R.id.knowledge_point_rg);
		tagGroup = (AutoLineRadioGroup) findViewById(R.id.allTag_autoLineTag);
		
		textAnswerView = (TextView) findViewById(R.id.text_answer_content);
		
		errorNumView = (TextView) findViewById(R.id.error_num_content);
		summarizeView = (TextView) findViewById(R.id.summarize_content);
		
		microCourseCountView = (TextView) findViewById(R.id.micro_course_count);
		microCourseList = (CustomListView) findViewById(R.id.micro_course_list);
		microCourseLayout = findViewById(R.id.micro_course_layout);
		
		studyPlanLayout = findViewById(R.id.study_plan_layout);
		studyPlanCountView = (TextView) findViewById(R.id.study_plan_count);
		studyPlanList = (CustomListView) findViewById(R.id.study_plan_list);
	}

	@Override
	public void initData()
	{
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageOnFail(R.drawable.topic_load_fail)
				.showImageOnLoading(R.drawable.topic_loading)
				.build();
		
		// The session user supplies the pupilId the request is made for.
		user = app.getSessionManager().getUserInfo(this);
		
		Intent intent = getIntent();
		if(intent != null)
		{
			this.helpInfo = (HelpInfo) intent.getSerializableExtra(HELP_INFO_KEY);
		}
		
		// Without a HelpInfo no request is sent, and the screen keeps its layout defaults with no
		// loading indicator.
		if(helpInfo != null)
		{
			showLoading(true);
			// The topic id is set on the request as a string, so the server returns that single
			// topic.
			TopicListRequest request = new TopicListRequest(this, user.pupilId, helpInfo.subjectType, 3);
			request.setTopicId(String.valueOf(helpInfo.topicId));
			// Passing this as callback routes the result to onTaskResult.
			sendRequest(request, this);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		// Toggles the course list and swaps the arrow on the count view to match: up when the list
		// is open, down when it is closed.
		case R.id.micro_course_layout:
			if(microCourseList.getVisibility() == View.GONE)
			{
				microCourseCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				microCourseList.setVisibility(View.VISIBLE);
			}
			else
			{
				microCourseCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);
				microCourseList.setVisibility(View.GONE);
			}
			break;
		// Same open/close toggle for the study plan section.
		case R.id.study_plan_layout:
			if(studyPlanList.getVisibility() == View.GONE)
			{
				studyPlanCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
				studyPlanList.setVisibility(View.VISIBLE);
			}
			else
			{
				studyPlanCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_bottom, 0);
				studyPlanList.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Created with the no-argument constructor on the thread building the activity, so
	 * handleMessage runs on that looper and may touch views. Every message hides the loading
	 * indicator first.
	 */
	private Handler handler27 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			showLoading(false);
			switch(msg.what)
			{
			// A success result without a parsed topic only hides the loading indicator.
			case 201:
				if (topicInfo != null)
				{
					showTopicDetail();
				}
				break;
			// On failure nothing beyond hiding the loading indicator happens.
			case 202:

				break;
			}
		}

	};

	private AdapterView.OnItemClickListener microCourseClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The position indexes topicInfo.microCourses directly, because the adapter was built
			// from that same list.
			MicroCourseInfo info = topicInfo.microCourses.get(position);
			Intent intent = new Intent(HelpTopicDetailActivity.this, MediaPlayActivityForMicroCourse.class);
			intent.putExtra("course_id", info.courseId);
			intent.putExtra("headUrlId", info.headUrlId);
			intent.putExtra("micNumber", topicInfo.microCourses.size());
			// The whole list and the current position go to the player; the cast requires the
			// list's runtime type to be Serializable.
			intent.putExtra("micro_infos", (Serializable) topicInfo.microCourses );
			intent.putExtra("curPosition", position);
			startActivity(intent);
		}
	};
	private AdapterView.OnItemClickListener studyPlanClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// As with courses, the position indexes the same list the StudyPlanAdapter was built
			// from.
			StudyPlanInfoForNew spifn = topicInfo.studyPlanInfos.get(position);
			Intent intent = new Intent(HelpTopicDetailActivity.this, StudyPlanActivityForNew.class);
			intent.putExtra("info", spifn);
			startActivity(intent);
		}
	};

	private void showTopicDetail() {

		loadImages();
		Logger.log("-------------mKnowledgePoint = "+topicInfo.mKnowledgePoint);

		// A null list counts as zero, leaving the section as the layout defines it.
		int microCourseCount = (topicInfo.microCourses == null)?0:topicInfo.microCourses.size();
		if(microCourseCount > 0)
		{
			microCourseLayout.setVisibility(View.VISIBLE);
			microCourseCountView.setText(String.format(
					getString(R.string.micro_course_format), microCourseCount));
			microCourseAdapter = new MicroCourseAdapter(HelpTopicDetailActivity.this, topicInfo.microCourses);
			microCourseList.setAdapter(microCourseAdapter);
			microCourseList.setOnItemClickListener(microCourseClickListener);
			microCourseLayout.setOnClickListener(HelpTopicDetailActivity.this);
		}

		int studyPlanCount = (topicInfo.studyPlanInfos == null)?0:topicInfo.studyPlanInfos.size();
		if(studyPlanCount > 0)
		{
			studyPlanLayout.setVisibility(View.VISIBLE);
			studyPlanCountView.setText(String.format(
					getString(R.string.study_plan_format), studyPlanCount));
			studyPlanAdapter = new StudyPlanAdapter(HelpTopicDetailActivity.this, topicInfo.studyPlanInfos);
			studyPlanList.setAdapter(studyPlanAdapter);
			studyPlanList.setOnItemClickListener(studyPlanClickListener);
			studyPlanLayout.setOnClickListener(HelpTopicDetailActivity.this);
		}


		textAnswerView.setText(topicInfo.mTextAnswer);

		// The knowledge point group stays empty when the topic has no knowledge point text.
		if(!TextUtils.isEmpty(topicInfo.mKnowledgePoint))
		{
			addKnowledgePointTags();
		}

		// Tags are appended, not replaced, so running showTopicDetail a second time would add
		// duplicate tag views.
		addTags();
		showImportance();

		errorNumView.setText(String.valueOf(topicInfo.mErrorNum));
		summarizeView.setText(topicInfo.mSummarize);
	}

	private void showImportance()
	{
		// Matching is exact string equality against the array; e.g. if the second entry matches,
		// the rating becomes 2. With no match the rating is left unchanged.
		if(!CommonUtils.isNullString(topicInfo.mImportance))
		{
			String[] importances = getResources().getStringArray(R.array.topic_importances);
			for(int i = 0; i < importances.length; i++)
			{
				if(importances[i].equals(topicInfo.mImportance))
				{
					importanceBar.setRating(i + 1);
					break;
				}
			}
		}
		else
		{
			importanceBar.setRating(0);
		}
	}

	private void addTags()
	{
		// Tags are added in this order: source, topic types, fault analyses, then topic tags. Each
		// comma-separated field yields one tag per piece, so "a,b" gives two tags.
		if(!CommonUtils.isNullString(topicInfo.topicSource))
		{
			TextView tagView = createTagView(topicInfo.topicSource);
			tagGroup.addView(tagView);
		}
		if(!CommonUtils.isNullString(topicInfo.mTopicType))
		{
			if(topicInfo.mTopicType.contains(","))
			{
				// String.split keeps empty pieces between commas but drops trailing ones, so
				// "a,,b" yields an empty middle tag while "a,b," yields two tags.
				String[] topicTypes = topicInfo.mTopicType.split(",");
				for(int i = 0; i < topicTypes.length; i++)
				{
					TextView tagView = createTagView(topicTypes[i]);
					tagGroup.addView(tagView);
				}
			}
			else
			{
				TextView tagView = createTagView(topicInfo.mTopicType);
				tagGroup.addView(tagView);
			}
		}
		if(!CommonUtils.isNullString(topicInfo.mFaultAnilysis))
		{
			if(topicInfo.mFaultAnilysis.contains(","))
			{
				String[] topicTypes = topicInfo.mFaultAnilysis.split(",");
				for(int i = 0; i < topicTypes.length; i++)
				{
					TextView tagView = createTagView(topicTypes[i]);
					tagGroup.addView(tagView);
				}
			}
			else
			{
				TextView tagView = createTagView(topicInfo.mFaultAnilysis);
				tagGroup.addView(tagView);
			}
		}
		if(!CommonUtils.isNullString(topicInfo.topicTag))
		{
			if(topicInfo.topicTag.contains(","))
			{
				String[] topicTags = topicInfo.topicTag.split(",");
				for(int i = 0; i < topicTags.length; i++)
				{
					TextView tagView = createTagView(topicTags[i]);
					tagGroup.addView(tagView);
				}
			}
			else
			{
				TextView tagView = createTagView(topicInfo.topicTag);
				tagGroup.addView(tagView);
			}
		}
	}

	private void addKnowledgePointTags()
	{
		// A value without a comma becomes one tag; otherwise each comma-separated piece becomes
		// its own tag in the knowledge point group.
		if(!topicInfo.mKnowledgePoint.contains(","))
		{
			TextView tagView = createTagView(topicInfo.mKnowledgePoint);
			knowledgePointGroup.addView(tagView);
		}
		else
		{
			String[] knowledgePoints = topicInfo.mKnowledgePoint.split(",");

			for (int i = 0; i < knowledgePoints.length; i++) {
				TextView tagView = createTagView(knowledgePoints[i]);
				knowledgePointGroup.addView(tagView);
			}
		}
	}

	/**
	 * Builds the uniform gray tag chip used by both tag groups: 13 sp text, with 8 dp horizontal
	 * and 6 dp vertical padding.
	 */
	private TextView createTagView(String tagStr)
	{
		TextView tagView = new TextView(this);
		tagView.setText(tagStr);
		tagView.setTextSize(13);
		tagView.setTextColor(Color.parseColor("#6d6d6d"));
		tagView.setPadding(CommonUtils.dpToPx(8), CommonUtils.dpToPx(6),
				CommonUtils.dpToPx(8), CommonUtils.dpToPx(6));
		tagView.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);

		return tagView;
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest request)
	{
		// taskId 201 is success and 202 failure. The topic is only taken from a TopicListRequest,
		// but a message is posted either way, so the loading indicator is always hidden.
		switch(taskId)
		{
		case 201:
			if(request instanceof TopicListRequest)
			{
				topicInfo = ((TopicListRequest)request).getTopic();
			}
			handler27.sendEmptyMessage(201);
			break;
		case 202:
			handler27.sendEmptyMessage(202);
			break;
		}
	}
	
	private void loadImages()
	{
		// Each key is MD5-hashed and appended to AppConfig.IMAGE_PREFIX to form the URI passed to
		// ImageLoader. One key fills the first view, and two or three keys fill that many views.
		// Any other count after splitting, e.g. four keys, shows no question image.
		if(!TextUtils.isEmpty(topicInfo.mTopUrlKey))
		{
			if(topicInfo.mTopUrlKey.contains(","))
			{
				String[] urlKeys = topicInfo.mTopUrlKey.split(",");
				if(urlKeys.length == 2)
				{
					String filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(urlKeys[0]);
					ImageLoader.getInstance().displayImage(filePath, topicImageFirst, this.displayOptions, this.imageLoadingListener);
					topicImageFirst.setVisibility(View.VISIBLE);
					
					filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(urlKeys[1]);
					ImageLoader.getInstance().displayImage(filePath, topicImageSecond, this.displayOptions, this.imageLoadingListener);
					topicImageSecond.setVisibility(View.VISIBLE);
				}
				else if(urlKeys.length == 3)
				{
					String filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(urlKeys[0]);
					ImageLoader.getInstance().displayImage(filePath, topicImageFirst, this.displayOptions, this.imageLoadingListener);
					topicImageFirst.setVisibility(View.VISIBLE);
					
					filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(urlKeys[1]);
					ImageLoader.getInstance().displayImage(filePath, topicImageSecond, this.displayOptions, this.imageLoadingListener);
					topicImageSecond.setVisibility(View.VISIBLE);
					
					filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(urlKeys[2]);
					ImageLoader.getInstance().displayImage(filePath, topicImageThird, this.displayOptions, this.imageLoadingListener);
					topicImageThird.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				String filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(topicInfo.mTopUrlKey);
				ImageLoader.getInstance().displayImage(filePath, topicImageFirst, this.displayOptions, this.imageLoadingListener);
				topicImageFirst.setVisibility(View.VISIBLE);
			}
		}
		
		// Answer images follow the same rules as question images: one, two or three keys fill that
		// many views, and any other count shows none.
		if(!TextUtils.isEmpty(topicInfo.mAnswerUrlKey))
		{
			if(topicInfo.mAnswerUrlKey.contains(","))
			{
				String[] answerUrlKeys = topicInfo.mAnswerUrlKey.split(",");
				if(answerUrlKeys.length == 2)
				{
					String filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(answerUrlKeys[0]);
					ImageLoader.getInstance().displayImage(filePath, answerImageFirst, this.displayOptions, this.imageLoadingListener);
					answerImageFirst.setVisibility(View.VISIBLE);
					
					filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(answerUrlKeys[1]);
					ImageLoader.getInstance().displayImage(filePath, answerImageSecond, this.displayOptions, this.imageLoadingListener);
					answerImageSecond.setVisibility(View.VISIBLE);
				}
				else if(answerUrlKeys.length == 3)
				{
					String filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(answerUrlKeys[0]);
					ImageLoader.getInstance().displayImage(filePath, answerImageFirst, this.displayOptions, this.imageLoadingListener);
					answerImageFirst.setVisibility(View.VISIBLE);
					
					filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(answerUrlKeys[1]);
					ImageLoader.getInstance().displayImage(filePath, answerImageSecond, this.displayOptions, this.imageLoadingListener);
					answerImageSecond.setVisibility(View.VISIBLE);
					
					filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(answerUrlKeys[2]);
					ImageLoader.getInstance().displayImage(filePath, answerImageThird, this.displayOptions, this.imageLoadingListener);
					answerImageThird.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				String filePath = AppConfig.IMAGE_PREFIX+BitmapCache.md5(topicInfo.mAnswerUrlKey);
				ImageLoader.getInstance().displayImage(filePath, answerImageFirst, this.displayOptions, this.imageLoadingListener);
				answerImageFirst.setVisibility(View.VISIBLE);
			}
		}
	}
}
