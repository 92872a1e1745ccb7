/*
 * Runs a timed exam from a paper file named by the "fileNameTag" intent extra. The paper header
 * fills the title, time and score labels and starts the chronometer, and each parsed question
 * becomes one page in a flipper, with single-choice, multiple-choice or true/false option views.
 * onPageChanged reloads the selection state of the page being shown, and the option listeners
 * write the user's choices into that question's AnswerOption list. The submit button scores the
 * current page, saves it through ExamRecorder, and then moves to the next page or opens the result
 * screen once every question is completed. Elapsed time is added up across submits, pauses and
 * restarts.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.Toast;

import com.telbevio.core.model.AnswerOption;
import com.telbevio.core.model.ExamPaper;
import com.telbevio.core.model.Question;
import com.telbevio.core.net.ConnectionManager;
import com.telbevio.cuotibenexam.data.ExamRecorder;
import com.telbevio.cuotibenexam.util.MyViewFilpper;
import com.telbevio.cuotibenexam.util.PageChangeListener;
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.telbevio.cuotibenexam.xml.ParseException;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.TopicAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.utils.BitmapCache;
import com.pridevio.common.AppConfig;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 考试页面
 */
public class Process extends Activity implements OnClickListener, PageChangeListener {

	private SubjectInfo subjectInfo;// 科目信息
	private long startTime = 0;// 考试开始时间
	private long totalElapsed = 0;// 总的过消耗时间
	private int totalScore = 0;// 总的得分
	/**
	 * Starts at 1 because the first question counts as shown; every submit, repeats included,
	 * increments it before the progress bar is updated.
	 */
	private int answeredCount = 1;
	private int subjectCount = 0;// 题目数
	private int completedCount = 0;// 完成的题目数
	private int currentIndex = 0;// 当前题目的索引
	private ProgressBar progressBar = null;// 进度条
	private String fileName;
	private Chronometer timer = null;// 计时器
	private MyViewFilpper subjectFlipper = null;// viewflipper
	private List<Question> subjects = null;// 题目
	private List<AnswerOption> currentAnswers = null;// 当前题目的答案
	private TopicLoader topicManager;// 题库信息
	private List<CreateTopicInfo> topics;// 专题列表
	private TopicAdapter topicAdapter;// 列表适配器
	private BitmapCache imageLoader;// 缓存
	private ConnectionManager serverConnection;// 连接
	private Handler messageHandler;// 消息处理
	/**
	 * True while the current page had no option selected when it was entered, so the first submit
	 * on that page is the only one that adds to completedCount and score.
	 */
	private boolean noAnswerSelected = false;// 标记
	/**
	 * Whether the current page has at least one option selected; submit does nothing while this is
	 * false.
	 */
	private boolean answerSelected = false;
	private String paperId;
	private Vibrator vibrator;// 触动
	/**
	 * With vibrate(pattern, -1) this waits 10 ms, vibrates for 50 ms and does not repeat.
	 */
	private long[] vibratePattern = new long[] { 10, 50 };
	private int answerIndent = 40;
	private Object[] pendingData = null;// 当前数据
	private String imageUrl = AppConfig.SERVER + "/product/test1.jpg";
	private TextView subjectContentView;
	private ImageView imageView;// 图片布局
	private Drawable placeholderDrawable;// 图片资源
	private int[] drawableIds = {
			// 图片资源组
			R.drawable.test1, R.drawable.test2, R.drawable.answer };
	/**
	 * Matches a literal marker in text; addImageSpans draws an image over each match.
	 */
	private Pattern imagePlaceholderPattern = Pattern.compile("ABABABAB");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.process);
		fileName = this.getIntent().getStringExtra("fileNameTag");// 获取文件名称

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Messages with what 0 are status updates and what 1 are responses; any other value is
		// ignored.
		this.messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					handleStatusMessage(msg);
					break;
				case 1:
					handleHttpResponse(msg);
					break;
				default:
					break;
				}
			}
		};

		this.serverConnection = ConnectionManager.getInstance(this);
		this.serverConnection.connect("Tester", "sample", messageHandler);
		Intent intent = getIntent();
		if (intent != null) {
			this.subjectInfo = (SubjectInfo) intent
					.getSerializableExtra("subjectInfo");
		}
		this.topicManager = ClientApplication.getInstance().getSessionManager();
		// 从缓存中读取图片，放入缓存队列
		imageLoader = new BitmapCache(this);
		// Cached images are read from and written to the topic-info cache directory.
		imageLoader.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

		this.topicManager = ClientApplication.getInstance().getSessionManager();

		// 注册事件回调
		if (topicManager != null) {
			topicManager.loadBySubject(this, "Chinese", topicCallback);
		}

		this.topicAdapter = new TopicAdapter(this, imageLoader);

		// 准备数据
		if (this.topics != null) {
			this.topicAdapter.setTopics(this.topics);
		}
		// Must run before loadSubjects, because it sets paperId and progressBar, which
		// createRecord and updateProgress use.
		this.loadPaperInfo();// 加载试卷信息
		this.loadSubjects();// 加载题目和答案
	}

	// 加载试卷信息
	private void loadPaperInfo() {
		TextView paperTitle = (TextView) findViewById(R.id.textpaperTitle);
		TextView totalTime = (TextView) findViewById(R.id.testpaperInfoTotalTime);// 总计时间
		timer = (Chronometer) findViewById(R.id.testpaperInfoElapsedTime);// 用时
		TextView totalScore = (TextView) findViewById(R.id.testpaperInfoTotalScore);// 总分数
		progressBar = (ProgressBar) findViewById(R.id.testProgressBar);
		ImageButton submitButton = (ImageButton) findViewById(R.id.submitButton);
		// If parsing fails, a toast is shown and setup continues, but paperId stays null and the
		// chronometer is not started.
		try {
			// 设置试卷信息
			ExamPaper paper = ExamParser.parsePaper(new File(Event.PATH_EXAM_DIR
					+ this.fileName));

			paperTitle.setText(String.format(getResources().getString(
					R.string.titleTag), paper.getTitle()));
			totalTime.setText(getResources().getString(
					R.string.infoTotalTimeTag)
					+ paper.getTotalTime());
			totalScore.setText(getResources().getString(
					R.string.infoTotalScoreTag)
					+ paper.getTotalScore());
			// The chronometer prints the localized prefix followed by its own elapsed-time text,
			// which replaces the %s.
			timer.setFormat(getResources().getString(
					R.string.infoElapsedTimeTag)
					+ "%s");

			// 开始计时器
			this.startTime = SystemClock.elapsedRealtime();
			this.progressBar.setProgress(30);
			this.timer.setBase(this.startTime);
			this.timer.start();
			this.paperId = String.valueOf(paper.getId());
		} catch (ParseException e) {
			Toast.makeText(this,
					getResources().getString(R.string.parseError),
					Toast.LENGTH_SHORT).show();
		}
		submitButton.setOnClickListener(this);
	}

	// 加载题目和答案

	private void loadSubjects() {
		this.subjectFlipper = (MyViewFilpper) findViewById(R.id.subjectViewFilpper);
		try {
			// The same file is parsed a second time for the question list; on failure the activity
			// finishes, because no pages could be built.
			this.subjects = ExamParser.parseSubjects(new File(Event.PATH_EXAM_DIR
					+ this.fileName));
		} catch (ParseException e) {
			Toast.makeText(this,
					getResources().getString(R.string.parseError),
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		for (Question question : this.subjects) {

			// subjectCount ends up equal to the number of parsed questions and is used as the
			// denominator for progress and completion.
			this.subjectCount++;
			LinearLayout subjectItem = new LinearLayout(this);// item布局
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subjectItem.addView(View
					.inflate(this, R.layout.processitem, null), itemParams);// 添加item到布局
			// This field is overwritten for each question, so after the loop it refers to the last
			// question's content view.
			this.subjectContentView = (TextView) subjectItem
					.findViewById(R.id.subjectContent);// 题目板块
			TextView subjectIndex = (TextView) subjectItem
					.findViewById(R.id.subjectIndex);// 题目上方板块
			String sContent = question.getContent();
			int textSize;
			Log.v("Tester", "sContent context" + sContent);
			// Content longer than the configured maximum gets the small font, and shorter content
			// gets the normal font.
			if (sContent.length() > getResources().getInteger(
					R.integer.subjectContentMaxLength)) {
				textSize = getResources().getInteger(
						R.integer.subjectContentSmallFont);
			} else {
				textSize = getResources().getInteger(
						R.integer.subjectContentNormalFont);
			}
			subjectContentView.setTextSize(textSize);
			imageLoader.displayTextImage(this, subjectContentView, imageUrl,
					sContent);
			// Fixes the content width at 480 pixels.
			subjectContentView.setWidth(480);

			// The question index is zero-based, so index 0 is shown as question 1.
			subjectIndex.setText(String.format(getResources().getString(
					R.string.subjectIndex), String.valueOf(question.getIndex() + 1)));
			int answerType = question.getType();
			this.addAnswerViews((LinearLayout) subjectItem
					.findViewById(R.id.answerLayout), answerType, question
					.getAnswers());
			this.subjectFlipper.addView(subjectItem);
		}
		// Shows the first question as shown: with 10 questions this is round(1 / 10 × 100) = 10%.
		this.updateProgress(1);
		this.subjectFlipper.setPageCount(this.subjectCount);
		this.subjectFlipper.setListener(this);
		// Creates the exam record with the question count, keyed by paperId.
		ExamRecorder.createRecord(this, this.paperId, this.subjectCount);
		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectFlipper.showPrevious();
			}

		});

		ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectFlipper.showNext();
			}

		});

	}

	/**
	 * Type 0 builds single-choice options, type 1 multiple-choice and type 2 true/false; any other
	 * type leaves the answer area empty.
	 */
	private void addAnswerViews(LinearLayout container, int type,
			List<AnswerOption> answers) {
		switch (type) {
		case 0:
			this.addRadioAnswers(container, answers);
			break;
		case 1:
			this.addCheckAnswers(container, answers);
			break;
		case 2:
			this.addJudgeAnswers(container, answers);
			break;
		}
	}

	/**
	 * 当题目切换时
	 */
	@Override
	public void onPageChanged(int index) {
		// State is rebuilt from the options' selected flags, so going back to an answered page
		// leaves noAnswerSelected false, and submitting it again adds neither a completion nor a
		// score.
		this.currentIndex = index;
		this.answerSelected = false;
		this.noAnswerSelected = true;
		this.currentAnswers = this.subjects.get(this.currentIndex).getAnswers();
		for (AnswerOption option : this.currentAnswers) {
			if (option.isSelected()) {
				this.answerSelected = true;
				this.noAnswerSelected = false;
			}
		}
	}

	/**
	 * 添加单选题的答案选项
	 */
	private void addRadioAnswers(LinearLayout container,
			List<AnswerOption> answers) {
		final RadioGroup radios = new RadioGroup(this);

		// The tag holds the option's index, which is how a click finds its AnswerOption.
		for (int i = 0; i < answers.size(); i++) {
			int textSize;
			String answerContent = answers.get(i).getContent();
			final RadioButton radio = new RadioButton(this);
			Log.v("Tester", "answerContent" + answerContent);
			radio.setTag(i);
			radio.setButtonDrawable(R.drawable.myradio);
			radio.setPadding(answerIndent, 0, 0, 0);
			// Here the font rule is the reverse of the question text: options longer than the
			// maximum get the normal font, and others get the small font.
			if (answers.get(i).getContent().length() > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				textSize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				textSize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			radio.setTextSize(textSize);
			imageLoader.displayTextImage(this, radio, imageUrl, answerContent);
			radio.setTextColor(getResources().getColor(
					R.color.processTextColor));
			radio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radio.setChecked(true);
					answerSelected = true;
					// Clears every option of the current page and then marks only the clicked one,
					// so exactly one option stays selected; the write goes to currentAnswers as
					// set by onPageChanged, not to the captured list.
					for (AnswerOption answer : currentAnswers) {
						answer.setSelected(false);
					}
					currentAnswers.get((Integer) radio.getTag())
							.setSelected(true);
				}
			});

			radios.addView(radio);
		}
		container.addView(radios);
	}

	// 多选
	private void addCheckAnswers(LinearLayout container,
			List<AnswerOption> answers) {

		// The container is stacked vertically so that each checkbox goes on its own row.
		container.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < answers.size(); i++) {
			int textSize;
			final CheckBox check = new CheckBox(this);
			check.setTag(i);
			check.setButtonDrawable(R.drawable.mycheck);
			check.setPadding(answerIndent, 0, 0, 0);
			if (answers.get(i).getContent().length() > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				textSize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				textSize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			check.setTextSize(textSize);
			imageLoader.displayTextImage(this, check, imageUrl, answers.get(i)
					.getContent());
			check.setTextColor(getResources().getColor(
					R.color.processTextColor));
			check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					check.setChecked(check.isChecked());
					// Copies the checkbox state into the matching option, then recomputes
					// answerSelected as the OR of all options, so unchecking the last box turns
					// submit off again.
					currentAnswers.get((Integer) check.getTag())
							.setSelected(check.isChecked());
					answerSelected = false;
					for (AnswerOption answer : currentAnswers) {
						answerSelected |= answer.isSelected();
					}
				}
			});
			container.addView(check);
		}
	}

	// 判断
	private void addJudgeAnswers(LinearLayout container,
			List<AnswerOption> answers) {
		// The correct option is held in oRadio and an incorrect one in xRadio, so the correct
		// choice is always added first; with more than two options only the last of each kind is
		// kept.
		RadioButton oRadio = null;
		RadioButton xRadio = null;

		RadioGroup radios = new RadioGroup(this);
		for (int i = 0; i < answers.size(); i++) {
			final RadioButton radio = new RadioButton(this);
			radio.setTag(i);
			radio.setPadding(55, 15, 0, 20);
			radio.setTextColor(getResources().getColor(
					R.color.processTextColor));
			int textSize;
			if (answers.get(i).getContent().length() > getResources().getInteger(
					R.integer.answerContentMaxLength)) {
				textSize = getResources().getInteger(
						R.integer.answerContentNormalFont);
			} else {
				textSize = getResources().getInteger(
						R.integer.answerContentSmallFont);
			}
			radio.setTextSize(textSize);
			imageLoader.displayTextImage(this, radio, imageUrl, answers.get(i)
					.getContent());
			// The button icon shows whether the option is correct.
			if (answers.get(i).isCorrect()) {
				radio.setButtonDrawable(R.drawable.radiobutton_yes);
				oRadio = radio;
			} else {
				radio.setButtonDrawable(R.drawable.radiobutton_no);
				xRadio = radio;
			}
			radio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radio.setChecked(true);
					answerSelected = true;
					// Same single-selection rule as addRadioAnswers: clear every option, then
					// select the clicked one.
					for (AnswerOption answer : currentAnswers) {
						answer.setSelected(false);
					}
					currentAnswers.get((Integer) radio.getTag())
							.setSelected(true);
				}
			});
		}
		radios.addView(oRadio);
		radios.addView(xRadio);
		container.addView(radios);
	}

	@Override
	public void onClick(View arg0) {
		// Handles the submit button; nothing happens until the current page has a selection.
		if (this.answerSelected) {
			boolean firstSubmit = this.noAnswerSelected;
			if (firstSubmit) {
				this.completedCount++;
				this.noAnswerSelected = false;
			}
			vibrator.vibrate(vibratePattern, -1);
			// After the first submit of a 10-question paper this sets round(2 / 10 × 100) = 20%.
			this.updateProgress(++this.answeredCount);
			boolean flag = true;
			// The answer counts as right only if every option's selected flag equals its correct
			// flag, so a multiple-choice answer with one box missing or one extra box gets no
			// score.
			for (AnswerOption option : this.currentAnswers) {
				flag &= (option.isCorrect() == option.isSelected());
			}
			if (flag && firstSubmit) {
				this.totalScore += this.subjects.get(this.currentIndex).getScore();
			}
			// The interval since startTime is added once and startTime is reset, so no interval is
			// counted twice; 65,400 ms in total is recorded as 65 seconds.
			this.totalElapsed += SystemClock.elapsedRealtime() - this.startTime;
			this.startTime = SystemClock.elapsedRealtime();
			long secondsUsed = this.totalElapsed / 1000;
			Log.v("testerlog", "process onClick View" + arg0.toString());

			ExamRecorder.saveAnswer(this, this.paperId, this.totalScore, secondsUsed,
					this.currentIndex, flag);
			// Completion is counted by first submits, not by page position, so the exam ends only
			// when every question has been submitted at least once.
			if (this.completedCount < this.subjectCount) {
				this.subjectFlipper.showNext();
			} else {
				Intent intent = new Intent(this, AllExamResultActivity.class);
				intent.putExtra("fileNameTag", fileName);
				this.startActivity(intent);
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The first back-key event opens the exit dialog instead of the default handling, and
		// repeat events from a held key go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.showExitDialog();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * OK ends the activity without saving anything further; Cancel only dismisses the dialog.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.exitTitle).setMessage(
				R.string.exitTip).setPositiveButton(R.string.buttonOK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Process.this.finish();
					}
				}).setNegativeButton(R.string.buttonCancle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
	}

	/**
	 * 更新进度条
	 * 
	 * @param count
	 */
	private void updateProgress(int count) {
		// Converts count into a percentage of subjectCount, using float division so that 3 of 7
		// gives round(42.86) = 43.
		this.progressBar.setProgress(Math.round(((float) count)
				/ this.subjectCount * 100));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the time spent so far before pausing, so the time the activity is in the background
		// is not counted.
		this.totalElapsed += SystemClock.elapsedRealtime() - this.startTime;
		this.startTime = SystemClock.elapsedRealtime();
		this.timer.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.startTime = SystemClock.elapsedRealtime();
		// Moving the base back by totalElapsed makes the chronometer continue from the saved
		// total; with 90 s saved it shows 01:30 again.
		this.timer.setBase(this.startTime - this.totalElapsed);
		this.timer.start();
	}

	/**
	 * 处理服务器返回的状态消息
	 * 
	 * @param message
	 */
	private void handleStatusMessage(Message message) {

	}

	/**
	 * 处理服务器返回的数据
	 * 
	 * @param message
	 */
	private void handleHttpResponse(Message message) {
		// Only logs the response.
		Log.v("Tester", "processHttpResponse+" + message.toString());

	}

	// 获取视图的bitmap
	private Bitmap getViewBitmap2(View v) {
		v.clearFocus();
		v.setPressed(false);

		// The view's caching flag is saved here and restored after the copy.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		// A transparent background is used for the capture; an existing cache is discarded only if
		// it was built with a non-zero background colour, so it is rebuilt with the transparent
		// one.
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Folder", "failed getViewBitmap(" + v + ")",
					new RuntimeException());
			return null;
		}

		// Copies the cached bitmap, so the result is still valid after the cache is destroyed
		// below.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	// 显示图片
	private SpannableStringBuilder addImageSpans(String content) {
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		Log.v("Tester", "imageView show" + placeholderDrawable.toString());
		Matcher matcher = imagePlaceholderPattern.matcher(content);

		while (matcher.find()) {
			// With exclusive-exclusive spans, text inserted at either edge of a marker does not
			// become part of the image span.
			style
					.setSpan(new ImageSpan(placeholderDrawable), matcher
							.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * This field is initialized before onCreate runs, so it is already non-null when it is passed
	 * to loadBySubject.
	 */
	private TopicListCallback topicCallback = new TopicListCallback() {
		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topicList) {
			// Each delivery replaces both the topic list and the adapter, discarding the adapter
			// created in onCreate.
			topics = topicList;
			// 准备数据
			topicAdapter = new TopicAdapter(Process.this, imageLoader);

			topicAdapter.setTopics(topics);

		}
	};

}
