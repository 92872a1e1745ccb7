/*
 * Shows a preview of the wrong-answer topics picked for a mock exam, then hands them to the exam
 * screen. initViews reads the query key map, subject name, save count and time range from the
 * launching Intent, asks the session TopicLoader for matching topics, and binds the list to a
 * TopicAdapter. When topics arrive, queryListener or onTaskResult posts MSG_TOPICS_LOADED to
 * handler3, which fills the adapter and sizes checkStates. checkStates is the per-option tick
 * array that getView reads and the option click listeners write. Topic images load through
 * Universal Image Loader, are resized by AutoHeightImageListener, and open a full-size viewer when
 * tapped.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.LargeImagePreviewActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.TopicListRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.BitmapCache;
import com.pridevio.view.CustomListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 通过重复上传查询出来的错题进行模拟考试 的预览界面包含预览，开始模拟考试两大按钮
 * 
 */
public class AllExamPreViewActivity extends BaseActivity {
	/** 题目集合 */
	private List<CreateTopicInfo> topics;
	/**
	 * Filled only by handler3 after topics load, so it starts empty and the list draws no rows
	 * before checkStates has been allocated.
	 */
	private TopicAdapter adapter;
	/** 产生问题列表 */
	private CustomListView topicList;
	/** 图片缓存 */
	private BitmapCache cacheManager;
	/**
	 * Session-wide topic loader from ClientApplication; its queryTopicsInRange reports back
	 * through queryListener.
	 */
	private TopicLoader examManager;
	/**
	 * Same object as this; the inner listeners use it as the Context and to finish the screen.
	 */
	private Activity activity;
	private TextView backButton;
	/**
	 * Scratch holder shared by every getView call and replaced for each row, so only the row
	 * currently being built may read it.
	 */
	private ViewHolder holder;
	/**
	 * Holds five slots per topic plus five spare, indexed as row * 5 + option with option 1 to 5;
	 * a 1 means that option shows its checked icon. With 3 topics the array has 20 entries and row
	 * 2, option 5 maps to index 15.
	 */
	private int[] checkStates;
	/**
	 * Message value meaning the topics are ready; handler3 also handles 1, which means a
	 * downloaded image is waiting in pendingImage.
	 */
	static final private int MSG_TOPICS_LOADED = 0;

	/** 图片类型 */
	private int[] answerIcons = { R.drawable.answer_a, R.drawable.answer_b,
			R.drawable.answer_c, R.drawable.answer_d, R.drawable.answer_e };

	/** 按钮图片 */
	private int[] checkedIcons = { R.drawable.answer_a_checked,
			R.drawable.answer_b_checked, R.drawable.answer_c_checked,
			R.drawable.answer_d_checked, R.drawable.answer_e_checked

	};
	/** 重复上传查询的关键字 */
	private HashMap<String, String> content = null;

	/**
	 * Together with the two time fields below, read from the Intent; they bound the topic query
	 * and are forwarded unchanged to AllExamBeginActivity.
	 */
	private int saveCount;

	private long startTimeMillis;

	private long endTimeMillis;

	private TextView subjectTitle = null;

	private SubjectInfo subjectInfo;

	private TextView titleText, actionButton;

	private String subjectName;

	/**
	 * Only relayed from the incoming Intent to the exam screen.
	 */
	private String examType;

	/** 后台下载完成、等待显示的图片控件及其地址 */
	private ImageView pendingImage;
	/**
	 * Written by the loadImage thread just before it posts message 1; handler3 reads it with
	 * pendingImage on the main thread.
	 */
	private String pendingImageUrl;

	/**
	 * Built once in the TopicAdapter constructor and shared by getView and handler3, so the
	 * adapter must exist before any image is displayed.
	 */
	DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, whose findViewById calls look up views in this layout.
		setContentView(R.layout.self_preview_activity);
		activity = this;
		initViews();

	}

	/**
	 * 话题异步加载回调
	 */
	private TopicListCallback queryListener = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> result) {
			// Stored before the size check so handler3 can read it; an empty result shows a toast
			// and closes the screen instead of leaving an empty list.
			topics = result;
			Log.d("examdebug", "onQueryTopicInfoDatas size:" + result.size());
			if (result.size() > 0) {
				// handler3 was created with the activity on its main looper, so the adapter is
				// updated there whatever thread delivers this callback.
				handler3.sendEmptyMessage(MSG_TOPICS_LOADED);
			} else {
				Toast.makeText(AllExamPreViewActivity.this.activity,
						"亲，没有符合条件的题目！", Toast.LENGTH_LONG).show();
				activity.finish();
				return;
			}
		}

	};

	/**
	 * 列表选择项单击监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Tapping a row does nothing; the images and option boxes carry their own listeners.
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {

		}
	};

	private Handler handler3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_TOPICS_LOADED:

				adapter.setTopics(topics);
				// Allocated before notifyDataSetChanged because getView indexes it for every row;
				// recreating it on each load also clears all ticks.
				checkStates = new int[5 * topics.size() + 5];
				adapter.notifyDataSetChanged();
				break;

			case 1:

				// Builds the same address getView uses, the base URL plus the BitmapCache.md5 form
				// of the key, for the view left by the worker thread, and lets the image loader
				// show it.
				synchronized (pendingImage) {
					String imageURI = AppConfig.IMAGE_BASE_URL
							+ BitmapCache.md5(pendingImageUrl);
					ImageLoader.getInstance().displayImage(imageURI, pendingImage,
							displayOptions, imageLoadListener);

					pendingImage.setVisibility(View.VISIBLE);

				}

				break;
			}
		}
	};

	/**
	 * Keeps no per-image state, so one instance serves every row.
	 */
	private ImageLoadingListener imageLoadListener = new AutoHeightImageListener();

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTaskResult(int sessionId, BaseRequest request) {
		// Session 113 carries a TopicListRequest whose topics replace the list through the same
		// handler message the loader callback uses; session 114 only shows a toast asking for
		// uploads.
		switch (sessionId) {

		case 113:
			TopicListRequest realRequest = (TopicListRequest) request;
			topics = realRequest.getTopics();

			handler3.sendEmptyMessage(MSG_TOPICS_LOADED);
			break;
		case 114:

			Toast.makeText(AllExamPreViewActivity.this,
					"还没有错题数据,请拍照上传错题", Toast.LENGTH_SHORT).show();
			break;

		}
	}

	@Override
	public void initViews() {

		// 提取传过来的重复上传查询的关键字和科目题数值
		Intent intent = getIntent();
		if (intent != null) {
			// The subjectInfo extra is read as a plain name string and is sent on under the same
			// key when the exam starts.
			subjectName = (String) intent.getSerializableExtra("subjectInfo");
			content = (HashMap<String, String>) intent
					.getSerializableExtra("content");
			saveCount = intent.getIntExtra("SaveCount", 0);
			startTimeMillis = intent.getLongExtra("StartTimeMills", 0);
			endTimeMillis = intent.getLongExtra("EndTimeMills", 0);
			examType = intent.getStringExtra("examType");

		}
		// 标题栏
		subjectTitle = (TextView) findViewById(R.id.my_topic_subject);

		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("预览试卷");
		// A name containing a comma is taken as several subjects and gets the generic title; a
		// single name becomes both the title and the subject label.
		if (subjectName != null && !subjectName.contains(",")) {
			titleText.setText(subjectName);
			subjectTitle.setText(subjectName);
		} else {
			titleText.setText("预览试卷");
			subjectTitle.setText("预览试卷");
		}
		// The subject label is filled but hidden, so only the title bar shows the name.
		subjectTitle.setVisibility(View.GONE);

		// 返回
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				activity.finish();

			}
		});
		// 开始模拟考试
		actionButton = (TextView) findViewById(R.id.btn_common);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(getString(R.string.text_start_self_exam));
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsEvents.onEvent(AllExamPreViewActivity.this.activity,
						"count_preview_start_kaoshi_click");
				// Forwards every value read from the incoming Intent under the same keys, plus the
				// loaded list as allExamTopic, so the exam works on the topics shown here.
				Intent md = new Intent(AllExamPreViewActivity.this.activity,
						AllExamBeginActivity.class);
				md.putExtra("subjectInfo", subjectName.toString());
				md.putExtra("content", content);
				md.putExtra("SaveCount", saveCount);
				md.putExtra("StartTimeMills", startTimeMillis);
				md.putExtra("EndTimeMills", endTimeMillis);
				md.putExtra("examType", examType);
				md.putExtra("allExamTopic", (Serializable) topics);
				activity.startActivity(md);
			}
		});

		examManager = ClientApplication.getInstance().getSessionManager();

		// 初使化查找图片的库
		cacheManager = new BitmapCache(this);

		// 缓存的图片
		cacheManager.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

		// 加载题目列表
		examManager.queryTopicsInRange(activity, content, queryListener,
				startTimeMillis, endTimeMillis, saveCount);

		// Binding the list after starting the query works because results reach the adapter only
		// through a handler3 message, which runs after initViews returns.
		topicList = (CustomListView) findViewById(R.id.topic_list);

		adapter = new TopicAdapter(this);
		topicList.setAdapter(adapter);
		topicList.setOnItemClickListener(itemClickListener);

	}

	@Override
	public void initData() {
	}

	/**
	 * Marks option qs (1 to 5) of row mode as ticked. Ticks are set only here and never cleared,
	 * so a tick stays until checkStates is recreated; mode 0, qs 3 sets index 3.
	 */
	private void saveCheckStatus(int mode, int qs) {
		Log.v("examdebug", "saveCheckStatus " + mode + "yis" + qs);
		checkStates[(mode) * 5 + qs] = 1;

	}

	/**
	 * Holds one row's views; getView stores it as the row's tag.
	 */
	public class ViewHolder {
		public ImageView topicImage;
		public MyLinerLayout answerLayout;
		public CheckBox answerCheck1;
		public CheckBox answerCheck2;
		public CheckBox answerCheck3;
		public CheckBox answerCheck4;
		public CheckBox answerCheck5;
		public TextView examNumber;
		public TextView knowledgeText;
		public ImageView topicImageThree;
		public ImageView topicImageTwo;
	}

	/**
	 * Downloads one image on a new thread from the base URL plus the BitmapCache.md5 form of the
	 * path and decodes it. It caches the bitmap under the relative path, records the view and path
	 * in the pending fields, and posts message 1 for handler3 to display it. A non-200 status, a
	 * null body, a failed decode or an IO or memory error ends the thread without display.
	 */
	public void loadImage(final ImageView view, final String relativePath) {
		String baseUrl = AppConfig.IMAGE_BASE_URL;
		final String fullUrl = baseUrl + BitmapCache.md5(relativePath);

		new Thread() {
			public void run() {

				if (fullUrl != null) {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(fullUrl);
					try {
						HttpResponse response = httpClient.execute(httpGet);
						if (response.getStatusLine().getStatusCode() != 200) {
							return;
						}
						byte[] data = EntityUtils
								.toByteArray(response.getEntity());

						if (data == null) {
							return;
						}

						// 生成图片
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);

						if (bitmap != null) {
							// 先缓存至本地
							cacheManager.cacheBitmap(relativePath, bitmap);

							// 再通知UI线程显示图片
							pendingImageUrl = relativePath;
							pendingImage = view;
							handler3.sendEmptyMessage(1);
						}

					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						// Shuts down this call's client on every path, including the early returns
						// inside try.
						httpClient.getConnectionManager().shutdown();
					}

				}
			};
		}.start();

	}

	/**
	 * Keeps its own copy of the topic list, so rows change only when setTopics runs again.
	 */
	class TopicAdapter extends BaseAdapter {
		/** 题目集合 */
		private List<CreateTopicInfo> topicList = new ArrayList<CreateTopicInfo>();
		private Context context;
		private LayoutInflater inflater;

		public TopicAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);

			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.showImageOnFail(R.drawable.topic_load_fail)
					.showImageOnLoading(R.drawable.topic_loading)
					.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		}

		/**
		 * Replaces the contents wholesale; the caller must call notifyDataSetChanged afterwards,
		 * as handler3 does.
		 */
		public void setTopics(List<CreateTopicInfo> data) {
			topicList.clear();
			topicList.addAll(data);
		}

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int mode) {
			return topicList.get(mode);
		}

		@Override
		public long getItemId(int mode) {
			// The position doubles as the row id.
			return mode;
		}

		/**
		 * 获取URL
		 */
		private String[] splitUrls(CreateTopicInfo info) {

			// Returns null for a missing topic or an empty key, one element for a key without
			// commas, and the split pieces otherwise: "a,b" gives {"a","b"}, while "a," gives
			// {"a"} because split drops trailing empty strings.
			if (info == null || TextUtils.isEmpty(info.mTopUrlKey)) {
				return null;
			}

			if (info.mTopUrlKey.contains(",")) {
				return info.mTopUrlKey.split(",");
			}

			return new String[] { info.mTopUrlKey };
		}

		/**
		 * Builds each row from a newly inflated layout. The answer area is hidden, the number is
		 * shown, the knowledge point is filled in, the five option icons are restored from
		 * checkStates, and up to three topic images are bound.
		 */
		@Override
		public View getView(final int mode, View convertView, ViewGroup parent) {
			Log.v("examdebug", "getPosition " + mode);
			final CreateTopicInfo topicInfo = (CreateTopicInfo) getItem(mode);

			AllExamPreViewActivity.this.holder = new ViewHolder();
			View myLayout = inflater.inflate(
					R.layout.topic_list_item_for_exam, null);

			if (myLayout == null) {
				myLayout = inflater
						.inflate(R.layout.topic_list_item_for_exam, null);

			}
			if (myLayout.getTag() != null) {
				AllExamPreViewActivity.this.holder = (ViewHolder) myLayout
						.getTag();
			} else {
				AllExamPreViewActivity.this.holder = new ViewHolder();
			}

			/** 错题图片 */
			AllExamPreViewActivity.this.holder.topicImage = (ImageView) myLayout
					.findViewById(R.id.topic_view);

			AllExamPreViewActivity.this.holder.topicImageTwo = (ImageView) myLayout
					.findViewById(R.id.topic_view1);
			AllExamPreViewActivity.this.holder.topicImageThree = (ImageView) myLayout
					.findViewById(R.id.topic_view2);

			AllExamPreViewActivity.this.holder.answerLayout = (MyLinerLayout) myLayout
					.findViewById(R.id.topic_answer);
			AllExamPreViewActivity.this.holder.answerLayout
					.setVisibility(View.GONE);

			/** 题号与知识点文本 */
			AllExamPreViewActivity.this.holder.examNumber = (TextView) myLayout
					.findViewById(R.id.examContext);
			AllExamPreViewActivity.this.holder.examNumber
					.setVisibility(View.VISIBLE);
			AllExamPreViewActivity.this.holder.knowledgeText = (TextView) myLayout
					.findViewById(R.id.examContextTwo);
			/** 5个选项按钮 */
			AllExamPreViewActivity.this.holder.answerCheck1 = (CheckBox) myLayout
					.findViewById(R.id.qsanswer_1);
			AllExamPreViewActivity.this.holder.answerCheck1
					.setButtonDrawable(answerIcons[0]);
			AllExamPreViewActivity.this.holder.answerCheck1.setTag(mode);

			AllExamPreViewActivity.this.holder.answerCheck2 = (CheckBox) myLayout
					.findViewById(R.id.qsanswer_2);
			AllExamPreViewActivity.this.holder.answerCheck2
					.setButtonDrawable(answerIcons[1]);
			AllExamPreViewActivity.this.holder.answerCheck2.setTag(mode);

			AllExamPreViewActivity.this.holder.answerCheck3 = (CheckBox) myLayout
					.findViewById(R.id.qsanswer_3);
			AllExamPreViewActivity.this.holder.answerCheck3
					.setButtonDrawable(answerIcons[2]);
			AllExamPreViewActivity.this.holder.answerCheck4 = (CheckBox) myLayout
					.findViewById(R.id.qsanswer_4);
			AllExamPreViewActivity.this.holder.answerCheck4
					.setButtonDrawable(answerIcons[3]);

			AllExamPreViewActivity.this.holder.answerCheck5 = (CheckBox) myLayout
					.findViewById(R.id.qsanswer_5);
			AllExamPreViewActivity.this.holder.answerCheck5
					.setButtonDrawable(answerIcons[4]);

			// The answer layout carries the row position, and every option box is tagged with it,
			// so a click reads its row from the tag rather than from the shared holder field.
			AllExamPreViewActivity.this.holder.answerLayout.setMode(mode);
			AllExamPreViewActivity.this.holder.answerCheck1
					.setTag(AllExamPreViewActivity.this.holder.answerLayout);
			AllExamPreViewActivity.this.holder.answerCheck2
					.setTag(AllExamPreViewActivity.this.holder.answerLayout);
			AllExamPreViewActivity.this.holder.answerCheck3
					.setTag(AllExamPreViewActivity.this.holder.answerLayout);
			AllExamPreViewActivity.this.holder.answerCheck4
					.setTag(AllExamPreViewActivity.this.holder.answerLayout);
			AllExamPreViewActivity.this.holder.answerCheck5
					.setTag(AllExamPreViewActivity.this.holder.answerLayout);

			// Numbers are one-based: row 0 shows "1".
			AllExamPreViewActivity.this.holder.examNumber
					.setText(new Integer(mode + 1).toString());
			AllExamPreViewActivity.this.holder.knowledgeText
					.setText(topicInfo.mKnowledgePoint);

			AllExamPreViewActivity.this.holder.answerCheck1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CheckBox) v)
									.setButtonDrawable(checkedIcons[0]);
							MyLinerLayout linear = (MyLinerLayout) ((CheckBox) v)
									.getTag();

							// Boxes map to option numbers 1 to 5, while the icon arrays are
							// indexed 0 to 4.
							saveCheckStatus(linear.getMode(), 1);
						}
					});
			AllExamPreViewActivity.this.holder.answerCheck2
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CheckBox) v)
									.setButtonDrawable(checkedIcons[1]);
							MyLinerLayout linear = (MyLinerLayout) ((CheckBox) v)
									.getTag();

							saveCheckStatus(linear.getMode(), 2);

						}
					});
			AllExamPreViewActivity.this.holder.answerCheck3
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CheckBox) v)
									.setButtonDrawable(checkedIcons[2]);
							MyLinerLayout linear = (MyLinerLayout) ((CheckBox) v)
									.getTag();

							saveCheckStatus(linear.getMode(), 3);
						}
					});
			AllExamPreViewActivity.this.holder.answerCheck4
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CheckBox) v)
									.setButtonDrawable(checkedIcons[3]);
							MyLinerLayout linear = (MyLinerLayout) ((CheckBox) v)
									.getTag();

							saveCheckStatus(linear.getMode(), 4);
						}
					});
			AllExamPreViewActivity.this.holder.answerCheck5
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((CheckBox) v)
									.setButtonDrawable(checkedIcons[4]);
							MyLinerLayout linear = (MyLinerLayout) ((CheckBox) v)
									.getTag();

							saveCheckStatus(linear.getMode(), 5);
						}
					});
			// Each draw takes the icons from checkStates rather than from the boxes themselves;
			// for row 2 this reads indexes 11 to 15.
			if (checkStates[mode * 5 + 1] == 1)// 设置为选中
			{
				AllExamPreViewActivity.this.holder.answerCheck1
						.setButtonDrawable(checkedIcons[0]);
			} else {
				AllExamPreViewActivity.this.holder.answerCheck1
						.setButtonDrawable(answerIcons[0]);
			}
			if (checkStates[mode * 5 + 2] == 1)// 设置为选中
			{
				AllExamPreViewActivity.this.holder.answerCheck2
						.setButtonDrawable(checkedIcons[1]);
			} else {
				AllExamPreViewActivity.this.holder.answerCheck2
						.setButtonDrawable(answerIcons[1]);
			}
			if (checkStates[mode * 5 + 3] == 1)// 设置为选中
			{
				AllExamPreViewActivity.this.holder.answerCheck3
						.setButtonDrawable(checkedIcons[2]);
			} else {
				AllExamPreViewActivity.this.holder.answerCheck3
						.setButtonDrawable(answerIcons[2]);
			}
			if (checkStates[mode * 5 + 4] == 1)// 设置为选中
			{
				AllExamPreViewActivity.this.holder.answerCheck4
						.setButtonDrawable(checkedIcons[3]);
			} else {
				AllExamPreViewActivity.this.holder.answerCheck4
						.setButtonDrawable(answerIcons[3]);
			}
			if (checkStates[mode * 5 + 5] == 1)// 设置为选中
			{
				AllExamPreViewActivity.this.holder.answerCheck5
						.setButtonDrawable(checkedIcons[4]);
			} else {
				AllExamPreViewActivity.this.holder.answerCheck5
						.setButtonDrawable(answerIcons[4]);
			}
			/**
			 * 错题图片整个
			 */
			String[] urls = splitUrls(topicInfo);
			Log.d("info", "---urls = " + (urls == null ? 0 : urls.length));
			synchronized (AllExamPreViewActivity.class) {
				// Only one, two or three keys are bound, in order, to topicImage, topicImageTwo
				// and topicImageThree; a key that splits into four or more pieces shows no images.
				if (urls != null && urls.length > 0) {
					// 如果是一张图片
					if (urls.length == 1) {

						String imageURI = AppConfig.IMAGE_BASE_URL
								+ BitmapCache.md5(urls[0]);

						if (!TextUtils.isEmpty(imageURI)) {
							// 加载链接下的图片
							ImageLoader.getInstance().displayImage(imageURI,
									AllExamPreViewActivity.this.holder.topicImage,
									displayOptions, imageLoadListener);

							// 显示图片
							AllExamPreViewActivity.this.holder.topicImage
									.setVisibility(View.VISIBLE);
							// The viewer gets the raw key, not the built address.
							AllExamPreViewActivity.this.holder.topicImage
									.setOnClickListener(new ImageClickListener(urls[0]));
						}
						// 如果是二张图片
					} else if (urls.length == 2) {

						String imageURI0 = AppConfig.IMAGE_BASE_URL
								+ BitmapCache.md5(urls[0]);
						if (!TextUtils.isEmpty(imageURI0)) {
							// 加载链接下的图片
							ImageLoader.getInstance().displayImage(imageURI0,
									AllExamPreViewActivity.this.holder.topicImage,
									displayOptions, imageLoadListener);
							// 显示图片
							AllExamPreViewActivity.this.holder.topicImage
									.setVisibility(View.VISIBLE);
							AllExamPreViewActivity.this.holder.topicImage
									.setOnClickListener(new ImageClickListener(urls[0]));

						}

						String imageURI1 = AppConfig.IMAGE_BASE_URL
								+ BitmapCache.md5(urls[1]);
						if (!TextUtils.isEmpty(imageURI1)) {

							// 加载链接下的图片
							ImageLoader.getInstance().displayImage(imageURI1,
									AllExamPreViewActivity.this.holder.topicImageTwo,
									displayOptions, imageLoadListener);
							// 显示图片
							AllExamPreViewActivity.this.holder.topicImageTwo
									.setVisibility(View.VISIBLE);
							AllExamPreViewActivity.this.holder.topicImageTwo
									.setOnClickListener(new ImageClickListener(urls[1]));
						}

						// 如果是三张图片
					} else if (urls.length == 3) {
						String imageURI0 = AppConfig.IMAGE_BASE_URL
								+ BitmapCache.md5(urls[0]);
						if (!TextUtils.isEmpty(imageURI0)) {
							// 加载链接下的图片
							ImageLoader.getInstance().displayImage(imageURI0,
									AllExamPreViewActivity.this.holder.topicImage,
									displayOptions, imageLoadListener);
							// 显示图片
							AllExamPreViewActivity.this.holder.topicImage
									.setVisibility(View.VISIBLE);
							AllExamPreViewActivity.this.holder.topicImage
									.setOnClickListener(new ImageClickListener(urls[0]));

						}

						String imageURI1 = AppConfig.IMAGE_BASE_URL
								+ BitmapCache.md5(urls[1]);

						if (!TextUtils.isEmpty(imageURI1)) {
							// 加载链接下的图片
							ImageLoader.getInstance().displayImage(imageURI1,
									AllExamPreViewActivity.this.holder.topicImageTwo,
									displayOptions, imageLoadListener);
							// 显示图片
							AllExamPreViewActivity.this.holder.topicImageTwo
									.setVisibility(View.VISIBLE);
							AllExamPreViewActivity.this.holder.topicImageTwo
									.setOnClickListener(new ImageClickListener(urls[1]));
						}
						String imageURI2 = AppConfig.IMAGE_BASE_URL
								+ BitmapCache.md5(urls[2]);
						if (!TextUtils.isEmpty(imageURI2)) {
							// 加载链接下的图片
							ImageLoader.getInstance().displayImage(imageURI2,
									AllExamPreViewActivity.this.holder.topicImageThree,
									displayOptions, imageLoadListener);
							// 显示图片
							AllExamPreViewActivity.this.holder.topicImageThree
									.setVisibility(View.VISIBLE);
							AllExamPreViewActivity.this.holder.topicImageThree
									.setOnClickListener(new ImageClickListener(urls[2]));
						}
					}

				}

			}
			// Stores the holder as this row's tag.
			myLayout.setTag(AllExamPreViewActivity.this.holder);

			/**
			 * 返回一个myLayout
			 */
			return myLayout;
		}

		/**
		 * 
		 * 点击查看大图
		 * 
		 */
		private class ImageClickListener implements View.OnClickListener {

			/**
			 * Raw image key as split from mTopUrlKey.
			 */
			private String imageUrl;

			public ImageClickListener(String strUrl) {
				imageUrl = strUrl;
			}

			@Override
			public void onClick(View v) {
				// Passes the key and BitmapCache's directory so the viewer can find the cached
				// file there.
				Intent intent = new Intent(AllExamPreViewActivity.this,
						LargeImagePreviewActivity.class);
				intent.putExtra("image_url", imageUrl);
				intent.putExtra("image_dir", cacheManager.getCacheDir());
				startActivity(intent);
			}

		}

	}

	/** 按图片宽高比调整控件高度 */
	private static class AutoHeightImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					// Scales the height to keep the bitmap's aspect ratio at a width of 400 dp
					// converted by CommonUtils.dpToPx. If that returns 800 px, a 400 x 300 bitmap
					// gives 800 / 400 * 300 = 600 px. The float cast keeps the ratio from being
					// cut to a whole number by integer division.
					float height = ((float)(CommonUtils.dpToPx(400))/loadedImage.getWidth()) * loadedImage.getHeight();
					ViewGroup.LayoutParams layout = imageView
							.getLayoutParams();
					layout.height = (int)height;
					imageView.setLayoutParams(layout);
				}
			}
		}
	}
}
