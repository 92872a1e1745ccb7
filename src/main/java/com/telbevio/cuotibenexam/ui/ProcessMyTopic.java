/*
 * Runs an exam session. onCreate reads the subject name and a query map from the intent, opens a
 * connection, and asks the TopicLoader for topics through queryListener. When a non-empty list
 * arrives, the listener posts message 2 to handler, which builds a TopicAdapter; setupTimer then
 * starts the chronometer and wires the submit button, and setupPager fills the flipper with one
 * page per topic. Each submit press advances the progress, score and running time and flips to the
 * next page; after the last topic it opens AllExamResultActivity. segmentStart and totalElapsed
 * are shared by onClick, onPause and onRestart so the clock carries across pauses.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbevio.core.model.AnswerOption;
import com.telbevio.core.model.Question;
import com.telbevio.core.net.ConnectionManager;
import com.telbevio.cuotibenexam.util.MyViewFilpper;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.TopicAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.utils.BitmapCache;
import com.pridevio.view.BookLayout;
import com.pridevio.common.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 考试界面程序主类
 */
public class ProcessMyTopic extends Activity implements OnClickListener {

	/**
	 * Image placed over each imagePattern match by highlightImages; it has to be non-null before
	 * that method runs, because its log line calls toString on it.
	 */
	private Drawable answerImage;
	private TextView infoView;
	private Vibrator vibrator;

	private ImageView logoView;
	private ConnectionManager connector;
	private SubjectInfo subjectInfo;
	private String subjectName;
	private BookLayout bookLayout;
	private BitmapCache imageLoader;

	/**
	 * Topics delivered by queryListener; setupPager takes its size as questionCount, and the
	 * adapter renders one page per entry.
	 */
	private List<CreateTopicInfo> topicInfos;
	private TopicAdapter topicAdapter;

	private TopicLoader topicQuery;

	/**
	 * 用于记录时钟启动时间和累计计时值
	 */
	private long segmentStart = 0, totalElapsed = 0;

	/**
	 * 用于统计题目信息
	 */
	private int score = 0, questionNumber = 1, questionCount = 0,
			answeredCount = 0, index = 0;

	private ProgressBar progressBar = null;
	private Chronometer timer = null;
	private MyViewFilpper viewFlipper = null;

	private List<Question> topicList = null;
	/**
	 * List whose AnswerOption selection flags the radio, check and judge click handlers update by
	 * button tag index; the handlers change this field, not the list passed to the add methods.
	 */
	private List<AnswerOption> answerList = null;

	private boolean flagO = false, answerChecked = false;

	/**
	 * 每次答题后进行的震动提示
	 */
	private long[] vibratePattern = { 10, 50 };

	private Object[] extras = null;
	private String fileName;

	/**
	 * 答案选项区的左侧填充大小
	 */
	private int answerPadding = 40;

	/**
	 * Compiled once in the constructor and reused by highlightImages to find the text ranges to
	 * turn into images.
	 */
	private Pattern imagePattern;
	/**
	 * Query criteria handed to queryTopics; onCreate replaces this empty map with the intent's
	 * content extra when an intent is present.
	 */
	private HashMap<String, String> contentMap = new HashMap<String, String>();

	/**
	 * Passed to every displayTextImage call together with the option text.
	 */
	private String imageUrl = AppConfig.SERVER + "/product/test1.jpg";
	;

	private int[] drawableIds = { R.drawable.test1, R.drawable.test2,
			R.drawable.answer };
	private String paperTag;

	public ProcessMyTopic() {

		imagePattern = Pattern.compile("ABABABAB");
	}

	/**
	 * 进行自定义界面设置，解析传入参数，并查询题目信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.process);

		fileName = getIntent().getStringExtra("fileNameTag");

		// 初始化android系统振动器
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		/*********** 得到ConnectionManager，并且建立链接 *********/
		connector = ConnectionManager.getInstance(this);
		connector.connect("demo_user", "YOUR_PASSWORD", handler);

		Intent intent = this.getIntent();
		if (intent != null) {

			subjectName = (String) intent.getSerializableExtra("subjectInfoName");
			contentMap = (HashMap<String, String>) intent
					.getSerializableExtra("content");
		}

		/** 设置图片缓存目录 **/
		imageLoader = new BitmapCache(this);
		// The cache directory is set before the loader is handed to the answer views and the
		// TopicAdapter.
		imageLoader.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

		// 获取题目查询管理类，并查询题目信息
		topicQuery = ClientApplication.getInstance().getSessionManager();
		// Without a session manager no query is made, so no topics arrive, message 2 is never
		// sent, and the timer and pager are never built.
		if (topicQuery != null) {
			topicQuery.queryTopics(this, contentMap, queryListener);
		}

	}

	/**
	 * 初始化计时器、进度条和提交按钮。进度条长度设置为30
	 */
	private void setupTimer() {
		TextView titleView = (TextView) findViewById(R.id.textpaperTitle);
		TextView totalTimeView = (TextView) findViewById(R.id.testpaperInfoTotalTime);
		timer = (Chronometer) findViewById(R.id.testpaperInfoElapsedTime);

		TextView totalScoreView = (TextView) findViewById(R.id.testpaperInfoTotalScore);

		progressBar = (ProgressBar) findViewById(R.id.testProgressBar);
		ImageButton submitButton = (ImageButton) findViewById(R.id.submitButton);

		Log.v("topic_debug", "XmlParset.getProfile" + fileName);

		titleView.setText(String.format(
				getResources().getString(R.string.titleTag), subjectName));

		// 设置总时间
		totalTimeView.setText(getResources().getString(
				R.string.infoTotalTimeTag));

		// 设置总分
		totalScoreView.setText(getResources()
				.getString(R.string.infoTotalScoreTag));

		// 设置经历时钟
		timer.setFormat(getResources().getString(R.string.infoElapsedTimeTag)
				+ "%s");
		// The first segment starts here, and the same instant is the chronometer base, so the
		// display and totalElapsed both start from zero.
		segmentStart = SystemClock.elapsedRealtime();

		// 设置固定进度
		progressBar.setProgress(30);

		timer.setBase(segmentStart);
		timer.start();

		// The submit listener is registered in the same handler message that runs setupPager, so
		// questionCount is set before any submit click can reach updateProgress.
		submitButton.setOnClickListener(ProcessMyTopic.this);
	}

	/**
	 * 获取所有的考题信息，并将其依次添加到翻页视图中
	 */
	private void setupPager() {

		viewFlipper = (MyViewFilpper) findViewById(R.id.subjectViewFilpper);
		int i = 0;

		// onClick uses questionCount to decide when the exam ends, and updateProgress divides by
		// it; it is not zero here because message 2 is only sent for a non-empty list.
		questionCount = topicInfos.size();

		/*******************
		 * 将所有获取到的题目集按照顺序添加到viewFlipper中
		 *******************/
		for (i = 0; i < questionCount; i++) {
			Log.v("topic_debug", "mTouicInfo" + topicInfos.get(i).mSubjectType);
			// Pages are added in list order, so the flipper's child index equals the topic index.
			View page = topicAdapter.getPageView(i);
			viewFlipper.addView(page);
		}

		/** 设置页数 **/

		viewFlipper.setPageCount(questionCount);

		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewFlipper.showPrevious();
			}
		});

		ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewFlipper.showNext();
			}
		});
	}

	/*************** 以下代码是按给定的数据结构和逻辑创建的问答界面的程序 ****************/

	/**
	 * 根据题型添加答案选项：0 单选题，1 多选题，2 判断题
	 */

	private void addAnswers(LinearLayout parentView, int flag,
			List<AnswerOption> list) {
		// Any flag other than 0, 1 or 2 adds no options.
		switch (flag) {
		case 0:
			addRadioAnswers(parentView, list);
			break;
		case 1:
			addCheckAnswers(parentView, list);
			break;
		case 2:
			addJudgeAnswers(parentView, list);
			break;
		}
	}

	/**
	 * 添加单选题答案
	 */

	private void addRadioAnswers(LinearLayout parentView,
			List<AnswerOption> answerList) {
		RadioGroup radioGroup = null;
		radioGroup = new RadioGroup(this);

		// 将所有答案添加到单选组中
		for (int i = 0; i < answerList.size(); i++) {
			String contentString = answerList.get(i).getContent();
			final RadioButton radioButton = new RadioButton(this);
			Log.v("demo_user", "answerContent" + contentString);

			// 根据答案长度进行字体大小调整

			radioButton.setTag(i);

			radioButton.setButtonDrawable(R.drawable.myradio);
			radioButton.setPadding(answerPadding, 0, 0, 0);

			// An option longer than answerContentMaxLength characters gets
			// answerContentNormalFont, otherwise answerContentSmallFont; all three come from
			// integer resources.
			int count = answerList.get(i).getContent().length();
			int textsize;
			// 选项长度超过上限时使用普通字号，否则使用小字号
			if (count > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				textsize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				textsize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			radioButton.setTextSize(textsize);

			// The option text goes through the image loader together with imageUrl rather than
			// setText, so displayTextImage decides how the label is filled.
			imageLoader.displayTextImage(this, radioButton, imageUrl,
					contentString);
			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every selection flag is cleared before the one at this button's tag is set,
					// so only the tapped option stays selected, as single choice requires.
					radioButton.setChecked(true);
					answerChecked = true;
					for (AnswerOption option : ProcessMyTopic.this.answerList) {
						option.setSelected(false);
					}
					ProcessMyTopic.this.answerList.get((Integer) radioButton.getTag()).setSelected(true);
				}
			});

			radioGroup.addView(radioButton);
		}
		parentView.addView(radioGroup);
	}

	private void addCheckAnswers(LinearLayout parentView,
			List<AnswerOption> answerList) {
		// Check boxes go straight into parentView without a group, so any number can be checked at
		// once.
		parentView.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < answerList.size(); i++) {
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setTag(i);
			checkBox.setButtonDrawable(R.drawable.mycheck);
			checkBox.setPadding(answerPadding, 0, 0, 0);

			int count = answerList.get(i).getContent().length();
			int textsize;
			// 选项长度超过上限时使用普通字号，否则使用小字号
			if (count > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				textsize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				textsize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			checkBox.setTextSize(textsize);

			imageLoader.displayTextImage(this, checkBox, imageUrl,
					answerList.get(i).getContent());
			checkBox.setTextColor(getResources().getColor(R.color.b1_color));
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					checkBox.setChecked(checkBox.isChecked());
					// answerChecked follows the last box clicked, and the option at the box's tag
					// is marked selected whether the box was just checked or unchecked.
					answerChecked = checkBox.isChecked();
					ProcessMyTopic.this.answerList.get((Integer) checkBox.getTag()).setSelected(true);
				}
			});

			parentView.addView(checkBox);
		}
	}

	private void addJudgeAnswers(LinearLayout parentView,
			List<AnswerOption> answerList) {
		RadioGroup radioGroup = null;
		radioGroup = new RadioGroup(this);
		RadioButton judgeButtonOne = null;
		RadioButton judgeButtonTwo = null;

		for (int i = 0; i < answerList.size(); i++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setTag(i);
			// Judge options use fixed padding instead of answerPadding.
			radioButton.setPadding(55, 15, 0, 20);
			int textsize;
			// 选项长度超过上限时使用普通字号，否则使用小字号
			if (answerList.get(i).getContent().length() > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				textsize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				textsize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			radioButton.setTextSize(textsize);
			imageLoader.displayTextImage(this, radioButton, imageUrl,
					answerList.get(i).getContent());
			// The correct option gets the yes drawable and is kept as judgeButtonOne; the others
			// get the no drawable as judgeButtonTwo. If several options share a kind, only the
			// last one is kept.
			if (answerList.get(i).isCorrect() == true) {
				radioButton.setButtonDrawable(R.drawable.radiobutton_yes);
				judgeButtonOne = radioButton;
			} else {
				radioButton.setButtonDrawable(R.drawable.radiobutton_no);
				judgeButtonTwo = radioButton;
			}
			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					radioButton.setChecked(true);
					answerChecked = true;
					for (AnswerOption option : ProcessMyTopic.this.answerList) {
						option.setSelected(false);
					}
					ProcessMyTopic.this.answerList.get((Integer) radioButton.getTag()).setSelected(true);
				}
			});
		}
		// The correct option is added first whatever its position in the list, while each button's
		// tag still points at its list position for the click handler.
		radioGroup.addView(judgeButtonOne);
		radioGroup.addView(judgeButtonTwo);
		parentView.addView(radioGroup);
	}

	/** 提交按钮事件处理 */

	@Override
	public void onClick(View v) {

		// 已经作答题目的答案卡号码增加
		Log.v("topic_debug", "ProcessMyTopic onClick");
		// Every press counts as one answered topic and adds a flat 10 to score, whatever was
		// selected.
		answeredCount++;
		vibrator.vibrate(vibratePattern, -1);

		// questionNumber starts at 1 and is incremented before use, so with 10 topics the first
		// press shows 2/10, which is 20%.
		updateProgress(++questionNumber);

		score += 10;

		// Closes the current timing segment and opens a new one, so totalElapsed holds the time up
		// to this press.
		totalElapsed += SystemClock.elapsedRealtime() - segmentStart;
		segmentStart = SystemClock.elapsedRealtime();

		long ms = totalElapsed;
		ms /= 1000; // 转换为秒显示

		// With 5 topics the first four presses flip forward; the fifth opens the result screen
		// with fileName and finishes this activity.
		if (answeredCount < questionCount) {
			viewFlipper.showNext();
		} else {

			Intent intent = new Intent(ProcessMyTopic.this,
					AllExamResultActivity.class);
			intent.putExtra("fileNameTag", fileName);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 当用户点击返回键时提问用户是否确认结束考试
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press opens the dialog. Returning here skips the
		// superclass handling of this event, and the dialog's OK button is what finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		new AlertDialog.Builder(ProcessMyTopic.this)
				.setTitle(R.string.exitTitle)
				.setMessage(R.string.exitTip)
				.setPositiveButton(R.string.buttonOK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton(R.string.buttonCancle,
						new DialogInterface.OnClickListener() {
							// Cancel only closes the dialog, and the exam continues.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	private void updateProgress(int value) {
		// Float division followed by rounding turns the question number into a percentage of
		// questionCount; for example, 3 of 8 gives 37.5, which rounds to 38.
		int position = Math.round((float) value / questionCount * 100);
		progressBar.setProgress(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer exists only after topics have loaded; before that there is no running segment
		// to save.
		if (timer == null) {
			return;
		}
		// Adds the running segment to totalElapsed and stops the display, so paused time is not
		// counted.
		totalElapsed += SystemClock.elapsedRealtime() - segmentStart;
		segmentStart = SystemClock.elapsedRealtime();
		timer.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (timer == null) {
			return;
		}
		// Starts a new segment and moves the base back by totalElapsed, so after 90 seconds of
		// earlier exam time the chronometer resumes at 1:30 instead of 0:00.
		segmentStart = SystemClock.elapsedRealtime();
		timer.setBase(segmentStart - totalElapsed);
		timer.start();
	}

	/*** 以下方法用于响应Handler消息处理函数 ***/

	private TopicListCallback queryListener = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> mTopicInfos) {
			Log.v("topic_debug", "onQueryTopicInfoDatas");
			topicInfos = mTopicInfos;
			// An empty list sends no message, so no pages are built; otherwise the work is handed
			// to handler, which builds the views on its looper's thread.
			if (mTopicInfos.size() > 0) {
				handler.sendEmptyMessage(2);
			}
			Log.v("topic_debug", "onQueryTopicInfoDatas" + topicInfos.size());

		}
	};
	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handleResponse(msg);
				break;
			case 1:
				logResponse(msg);
				break;
			case 2:
				// The adapter is built first because setupPager asks it for each page view.
				topicAdapter = new TopicAdapter(ProcessMyTopic.this, imageLoader);
				topicAdapter.setTopics(topicInfos);

				setupTimer();
				setupPager();
				break;
			}
		}
	};

	// 该消息暂不处理
	private void handleResponse(Message msg) {

	}

	// 记录网络响应信息
	private void logResponse(Message msg) {
		Log.v("demo_user", "processHttpResponse+" + msg.toString());

	}

	/**
	 * 将视图转化为截图
	 * 
	 * @param view0 要截取的视图
	 * @return 截图，获取绘制缓存失败时为null
	 */
	private Bitmap captureView(View view0) {
		Bitmap rtnBmp = null;

		Bitmap b;
		// Focus and pressed state are cleared so they do not appear in the captured image.
		view0.clearFocus();
		view0.setPressed(false);

		// Saves the view's caching flag and enables caching so buildDrawingCache produces a
		// bitmap; the flag is put back afterwards.
		boolean willNotCache = view0.willNotCacheDrawing();
		view0.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = view0.getDrawingCacheBackgroundColor();
		// A cache built with another background color is dropped first, so the rebuilt cache uses
		// a transparent background.
		view0.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			view0.destroyDrawingCache();
		}
		view0.buildDrawingCache();
		Bitmap cacheBitmap = view0.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Folder", "failed getViewBitmap(" + view0 + ")",
					new RuntimeException());
			return null;
		}

		// Copies the cached bitmap before destroyDrawingCache releases the cache, so the returned
		// image stays usable.
		b = Bitmap.createBitmap(cacheBitmap);

		view0.destroyDrawingCache();
		view0.setWillNotCacheDrawing(willNotCache);
		view0.setDrawingCacheBackgroundColor(color);

		rtnBmp = b;
		return rtnBmp;

	}

	// 将匹配的文本替换为图片
	private SpannableStringBuilder highlightImages(String text) {

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);

		Log.v("demo_user", "imageView show" + answerImage.toString());
		// Match the pattern against a String
		Matcher matcher = imagePattern.matcher(text);
		// Every match of imagePattern gets an ImageSpan of answerImage over the matched range;
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the span.
		while (matcher.find()) {
			spanBuilder.setSpan(new ImageSpan(answerImage), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanBuilder;

	}

}
