/*
 * Shows an exam paper read from a file as a list of questions, tracks which options the user
 * picks, grades and records each answer, and opens Profile once enough questions are done.
 * onCreate reads the file name from the launching Intent, connects through ConnectionManager with
 * a Handler that routes messages by their what code, parses the paper title and the questions from
 * the same file, and binds them to a ListView through ExamTopicAdapter. onPageChanged selects the
 * current question, and the option builders write the user's choices into that question's options.
 * onClick then grades those options. Time spent is summed in elapsedMillis from resumeTimeMark,
 * both in onPause and onClick.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.telbevio.cuotibenexam.util.PageChangeListener;
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.telbevio.cuotibenexam.xml.ParseException;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.ExamTopicAdapter;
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

public class ExamPreView extends Activity implements View.OnClickListener,
		PageChangeListener {
	private Activity activity;
	private SubjectInfo subjectInfo;
	private TextView backButton;
	private ConnectionManager connection;
	private Vibrator vibrator;
	private static final String TAG = "Alder";
	/**
	 * Realtime clock mark from which the next interval is added to elapsedMillis.
	 */
	private long resumeTimeMark = 0;
	private long elapsedMillis = 0;
	private String fileName;
	private String examId;
	private int score = 0;
	/**
	 * Number of questions counted as finished; onClick moves to Profile once it reaches
	 * requiredCorrect.
	 */
	private int currentStep = 1;
	private int requiredCorrect = 0;
	private int completedCount = 0;
	private int currentIndex = 0;

	private TextView statusView;
	private ProgressBar progressBar = null;

	private Handler messageHandler;

	private ListView subjectListView = null;
	private List<Question> questions = null;

	private ExamTopicAdapter adapter;

	private List<AnswerOption> options = null;
	/**
	 * Set by onPageChanged to the opposite of answered, so a question that already had a selection
	 * on arrival is not counted again in completedCount.
	 */
	private boolean unanswered = false;
	private boolean answered = false;
	/**
	 * Vibrator pattern: wait 10 ms, then vibrate 50 ms; onClick passes -1 so it plays once.
	 */
	private long[] vibratePattern = { 10, 50 };

	private int optionPadding = 40;

	private Drawable imageSpanDrawable;
	private ImageView imageView;

	private BitmapCache renderer;
	/**
	 * Image address handed to BitmapCache.displayTextImage for every option label.
	 */
	private String imageUrl = AppConfig.SERVER + "/product/test1.jpg";

	private TopicLoader service;

	private List<CreateTopicInfo> topics;
	/**
	 * Stores the topic list delivered for the subject loaded in onCreate.
	 */
	private TopicListCallback topicCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> topics) {
			ExamPreView.this.topics = topics;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_preview);
		activity = this;
		Intent intent = getIntent();
		// The file name is later joined to Event.PATH_EXAM_DIR, so it is a path relative to that
		// directory.
		fileName = intent.getStringExtra("fileNameTag");
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// 创建Handler对象
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 0:
					handleStatusMessage(msg);
					break;

				case 1:
					processHttpResponse(msg);
					break;
				}

			}

		};

		// 连接到服务器
		connection = ConnectionManager.getInstance(this);
		connection.connect("Alder", "PASSWORD_PLACEHOLDER", messageHandler);

		Intent intent1 = getIntent();
		if (intent != null) {
			subjectInfo = (SubjectInfo) intent1
					.getSerializableExtra("subjectInfo");
		}

		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}

		});

		// The session manager doubles as the topic loader; when it is null, topics are never
		// requested.
		service = ClientApplication.getInstance().getSessionManager();

		renderer = new BitmapCache(this);
		renderer.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);

		service = ClientApplication.getInstance().getSessionManager();

		if (service != null) {
			service.loadBySubject(this, "Chinese", topicCallback);
		}
		loadPaperTitle();
		try {
			// Questions come from the same file as the title; on a parse error the activity shows
			// a toast and finishes, returning before the adapter exists.
			questions = ExamParser.parseQuestions(new File(
					Event.PATH_EXAM_DIR + fileName));
		} catch (ParseException e) {
			Toast.makeText(this, getResources().getString(R.string.parseError),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		adapter = new ExamTopicAdapter(this, questions);
		if (topics != null) {

		}
		bindList();

	}

	/**
	 * Wires the start button with an empty handler and fills the title from the parsed paper. A
	 * parse error only shows a toast here, so examId stays null and onCreate continues to its own
	 * parse.
	 */
	private void loadPaperTitle() {
		TextView paperTitle = (TextView) findViewById(R.id.textpaperTitle);
		TextView startExam = (TextView) findViewById(R.id.beignexam);
		startExam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		try {
			ExamPaper examPaper = ExamParser.parsePaper(new File(
					Event.PATH_EXAM_DIR + fileName));
			paperTitle.setText(String.format(
					getResources().getString(R.string.titleTag),
					examPaper.getTitle())); // 试卷标题
			examId = String.valueOf(examPaper.getId()); // 试卷ID

		} catch (ParseException e) {
			Toast.makeText(this, getResources().getString(R.string.parseError),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void bindList() {

		subjectListView = (ListView) findViewById(R.id.subjectViewFilpper);
		subjectListView.setAdapter(adapter);
	}

	/**
	 * Type 0 builds single-choice radio buttons, 1 checkboxes, 2 yes/no buttons; any other type
	 * adds nothing.
	 */
	private void addOptionsForType(LinearLayout layout, int type,
			List<AnswerOption> data) {
		switch (type) {
		case 0:
			addRadioOptions(layout, data);
			break;

		case 1:
			addCheckOptions(layout, data);
			break;
		case 2:
			addYesNoOptions(layout, data);
			break;
		}
	}

	@Override
	public void onPageChanged(int index) {
		currentIndex = index;
		answered = false;
		unanswered = true;
		options = ((Question) questions.get(currentIndex)).getOptions();
		for (AnswerOption answerOption : options) {
			if (answerOption.isSelected()) {
				answered = true;
				unanswered = false;
			}
		}
	}

	/**
	 * Each button's tag holds its position in data, and clicks write into options, so data must be
	 * the current question's option list.
	 */
	private void addRadioOptions(LinearLayout layout, List<AnswerOption> data) {
		RadioGroup radioGroup = new RadioGroup(this);

		for (int i = 0; i < data.size(); i++) {
			String answerContent = data.get(i).getContent();
			final RadioButton radioButton = new RadioButton(this);

			Log.v(TAG, "answerContent" + answerContent);

			radioButton.setTag(i);
			radioButton.setButtonDrawable(R.drawable.myradio);
			radioButton.setPadding(optionPadding, 0, 0, 0);
			// Content longer than answerContentMaxLength uses answerContentNormalFont, otherwise
			// answerContentSmallFont. With a maximum of 10, a 12-character option gets the normal
			// size.
			int fontSize = (data.get(i).getContent().length() > getResources()
					.getInteger(R.integer.answerContentMaxLength)) ? getResources()
					.getInteger(R.integer.answerContentNormalFont)
					: getResources().getInteger(
							R.integer.answerContentSmallFont);
			radioButton.setTextSize(fontSize);
			renderer.displayTextImage(this, radioButton, imageUrl,
					answerContent);
			radioButton.setTextColor(activity.getResources().getColor(
					R.color.processTextColor));

			radioButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Clearing every option before selecting the tagged one keeps exactly one
					// option selected, matching the radio group.
					radioButton.setChecked(true);
					answered = true;
					for (AnswerOption answerOption : options) {
						answerOption.setSelected(false);
					}
					options.get((Integer) radioButton.getTag()).setSelected(
							true);

				}

			});
			radioGroup.addView(radioButton);
		}
		layout.addView(radioGroup);
	}

	private void addCheckOptions(LinearLayout layout, List<AnswerOption> data) {
		layout.setOrientation(layout.VERTICAL);

		for (int i = 0; i < data.size(); i++) {
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setTag(i);
			checkBox.setButtonDrawable(R.drawable.mycheck);
			checkBox.setPadding(optionPadding, 0, 0, 0);
			int fontSize = (data.get(i).getContent().length() > getResources()
					.getInteger(R.integer.answerContentMaxLength)) ? getResources()
					.getInteger(R.integer.answerContentNormalFont)
					: getResources().getInteger(
							R.integer.answerContentSmallFont);
			checkBox.setTextSize(fontSize);
			renderer.displayTextImage(this, checkBox, imageUrl, data.get(i)
					.getContent());
			checkBox.setTextColor(activity.getResources().getColor(
					R.color.processTextColor));

			checkBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					checkBox.setChecked(checkBox.isChecked());
					// answered follows the box's current state, while the option at the tagged
					// index is set selected on each click.
					answered = checkBox.isChecked();
					options.get((Integer) checkBox.getTag()).setSelected(true);

				}

			});
			layout.addView(checkBox);
		}
	}

	/**
	 * Buttons are styled by correctness: correct options get the yes drawable, others the no
	 * drawable. Only the last correct and the last incorrect button are added, yes first, so this
	 * expects exactly one of each.
	 */
	private void addYesNoOptions(LinearLayout layout,
			final List<AnswerOption> data) {

		RadioButton yes = null, no = null;
		RadioGroup group = new RadioGroup(this);
		for (int i = 0; i < data.size(); i++) {
			final RadioButton radioButton = new RadioButton(this);
			radioButton.setTag(i);
			radioButton.setPadding(55, 15, 0, 20);
			radioButton.setTextColor(activity.getResources().getColor(
					R.color.processTextColor));
			int fontSize = (data.get(i).getContent().length() > getResources()
					.getInteger(R.integer.answerContentMaxLength)) ? getResources()
					.getInteger(R.integer.answerContentNormalFont)
					: getResources().getInteger(
							R.integer.answerContentSmallFont);
			radioButton.setTextSize(fontSize);
			renderer.displayTextImage(this, radioButton, imageUrl, data.get(i)
					.getContent());
			if (data.get(i).isCorrect()) {
				radioButton.setButtonDrawable(R.drawable.radiobutton_yes);
				yes = radioButton;
			} else {
				radioButton.setButtonDrawable(R.drawable.radiobutton_no);
				no = radioButton;
			}
			radioButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					radioButton.setChecked(true);
					answered = true;
					for (AnswerOption answerOption : options) {
						answerOption.setSelected(false);
					}
					options.get((Integer) radioButton.getTag()).setSelected(
							true);
				}

			});
		}

		group.addView(yes);
		group.addView(no);
		layout.addView(group);
	}

	public void onClick(View v) {
		// Grades only when an option has been picked on the current page.
		if (answered) {
			if (unanswered) {
				completedCount++;
			}
			vibrator.vibrate(vibratePattern, -1);
			boolean correct = true;

			// Judge whether the answer is right
			for (AnswerOption answerOption : options) {
				// The answer is correct only if every option's selection matches its correctness.
				// With A correct and B not, picking only A passes; picking A and B fails.
				correct &= (answerOption.isCorrect() == answerOption
						.isSelected());
			}
			if (correct) {
				score += ((Question) questions.get(currentIndex)).getScore();
			}

			// Record this answer
			elapsedMillis += SystemClock.elapsedRealtime() - resumeTimeMark;
			// Integer division truncates, so 2500 ms records as 2 seconds.
			long seconds = elapsedMillis / 1000;
			ExamRecorder.record(this, examId, score, seconds, currentIndex,
					correct);
			// Reaching the target opens Profile with the same file name and closes this screen.
			if (completedCount >= requiredCorrect) {
				Intent intent = new Intent(this, Profile.class);
				intent.putExtra("fileNameTag", fileName);
				startActivity(intent);
				this.finish();
			}
		}
	}

	/**
	 * A first press of Back finishes the activity directly and consumes the event; repeats and
	 * other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Confirmation dialog: OK finishes the activity, Cancel only closes the dialog.
	 */
	private void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.exitTitle)
				.setMessage(R.string.exitTip)
				.setPositiveButton(R.string.buttonOK,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}

						})
				.setNegativeButton(R.string.buttonCancle,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	protected void onPause() {
		super.onPause();
		// Adds the time since the last mark, then moves the mark to now so the next interval
		// starts at the pause.
		elapsedMillis += SystemClock.elapsedRealtime() - resumeTimeMark;
		resumeTimeMark = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void processHttpResponse(Message msg) {
		Log.v(TAG, "processHttpResponse+" + msg.toString());
	}

	private void handleStatusMessage(Message msg) {
	}

	/**
	 * Returns a copy of the view's rendering on a transparent background, or null if no drawing
	 * cache could be built. The view's caching flag and cache background are restored afterwards.
	 */
	private Bitmap captureView(View view) {
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation

		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		// A cache built with a non-transparent background is dropped so the rebuild uses the
		// transparent color.
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Folder", "failed getViewBitmap(" + view + ")",
					new RuntimeException());
			return null;
		}

		// Copied because the drawing cache bitmap is destroyed on the next line.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Option text matching this pattern is replaced by an image in buildImageText.
	 */
	private Pattern pattern = Pattern.compile("ABABABAB");
	private int[] imageResIds = { R.drawable.test1, R.drawable.test2,
			R.drawable.answer };

	/**
	 * Needs imageSpanDrawable to be set, since it is logged before matching. Every match of
	 * pattern gets its own ImageSpan over the same drawable, and the text itself is kept.
	 */
	private SpannableStringBuilder buildImageText(String answerContent) {

		SpannableStringBuilder builder = new SpannableStringBuilder(
				answerContent);
		Log.v(TAG, "imageView show" + imageSpanDrawable.toString());
		Matcher matcher = pattern.matcher(answerContent);

		while (matcher.find()) {

			ImageSpan imgSpan = new ImageSpan(imageSpanDrawable);

			// Exclusive on both ends, so text inserted at the edges of a match stays outside the
			// image span.
			builder.setSpan(imgSpan, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;

	}

}
