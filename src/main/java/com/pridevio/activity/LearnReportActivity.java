/*
 * Shows the current user's learning report for one class: a header with name, grade and avatar,
 * three score tiles and an embedded LearnReportFragment. start10 passes the ClassInfo through the
 * intent. onCreate binds the views, then calls initViews and then initData. initData reads the
 * user and the class, fills the header, starts the async score request and adds the fragment. The
 * request is parsed off the view code, and the tiles are filled on the main thread, showing "--"
 * for missing values or on any error.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pridevio.api.ApiClient;
import com.pridevio.api.ReportJsonParser;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ClassInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.LearnReportFragment;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * 学情记录界面：显示考试成绩、班级排名和综合得分
 */
public class LearnReportActivity extends BaseActivity {
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.iv_header_icon)
	CircleImageView ivHeader;
	@BindView(R.id.tv_stu_name)
	TextView tvStuName;
	@BindView(R.id.tv_stu_grade)
	TextView tvStuGrade;
	@BindView(R.id.tv_exam_score)
	TextView tvExamScore;
	@BindView(R.id.tv_class_rank)
	TextView tvClassRank;
	@BindView(R.id.tv_all_score)
	TextView tvAllScore;
	@BindView(R.id.toolbar_title)
	TextView tvTitle;

	private ClassInfo classInfo;
	private UserInfo userInfo;

	/**
	 * Stores the ClassInfo under the "classInfo" key, which initData reads back with
	 * getSerializableExtra.
	 */
	public static void start10(Context context, ClassInfo classInfo) {
		Intent intent = new Intent(context, LearnReportActivity.class);
		intent.putExtra("classInfo", classInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_report);
		// Binding must come before initViews and initData, because the annotated view fields are
		// null until bound.
		ButterKnife.bind(this);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("学情记录");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ivHeader.setCircleEnabled(true);
	}

	@Override
	public void initData() {
		// userInfo and classInfo are dereferenced below without null checks, so both must be
		// present.
		userInfo = getCurrentUser();
		Intent intent = getIntent();
		if (intent != null) {
			classInfo = (ClassInfo) intent.getSerializableExtra("classInfo");
		}

		tvStuName.setText(userInfo.pupilUsername);
		tvStuGrade.setText(userInfo.grade);

		// The avatar URL is the image base URL plus the md5 of the user's header-picture name.
		String imageUrl = AppConfig.IMAGE_BASE_URL + BitmapCache.md5(userInfo.pupilHeaderPic);
		// The avatar is requested at a 60dp by 60dp size to match the circular header.
		ImageLoader.getInstance().displayImage(
				imageUrl,
				ivHeader,
				new ImageSize(CommonUtils
						.dpToPx(60), CommonUtils
						.dpToPx(60)));
		// The request only starts here; the tiles fill in later when the response arrives, while
		// the fragment is added right away.
		loadLearnReport();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.learn_report_fragment, LearnReportFragment.newInstance(classInfo.classId, classInfo.subjectName));
		ft.commit();

	}

	/**
	 * The result is the title, a newline, then the score. The 15dp span runs from title.length()
	 * to the end, so only the newline and score get the size. For example, "考试成绩" has length 4, so
	 * "\n95" gets the span over indices 4 to 7.
	 */
	private CharSequence buildScoreText(String title, String score) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(title);
		ssb.append("\n").append(String.valueOf(score));
		ssb.setSpan(new AbsoluteSizeSpan(15,true), title.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	private void loadLearnReport() {
		// The map step turns the raw body into a LearnReportRecord through ReportJsonParser.
		// observeOn moves delivery to the main thread before any TextView is touched.
		ApiClient.getInstance().getPupilExamInfo(classInfo.classId, userInfo.pupilId)
				.map(new Function<ResponseBody, LearnReportFragment.LearnReportRecord>() {
					@Override
					public LearnReportFragment.LearnReportRecord apply(@NonNull ResponseBody responseBody) throws Exception {
						return ReportJsonParser.parseLearnReport(responseBody.string());
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<LearnReportFragment.LearnReportRecord>() {
					@Override
					public void accept(@NonNull LearnReportFragment.LearnReportRecord record) throws Exception {
						// The exam score is a string, with "-1" marking no score. Rank and overall
						// score are numbers, and any negative value shows "--".
						if(record.examScore.equals("-1")) {
							tvExamScore.setText(buildScoreText("考试成绩", "--"));
						} else {
							tvExamScore.setText(buildScoreText("考试成绩", record.examScore));
						}
						if(record.pupilRank < 0) {
							tvClassRank.setText(buildScoreText("班级排名", "--"));
						} else {
							tvClassRank.setText(buildScoreText("班级排名", String.valueOf(record.pupilRank)));
						}
						if(record.overallScore < 0) {
							tvAllScore.setText(buildScoreText("综合得分", "--"));
						} else {
							tvAllScore.setText(buildScoreText("综合得分", String.valueOf(record.overallScore)));
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {

						Logger.log("------getPupilExamInfo----error = " + throwable.getMessage());
						tvExamScore.setText(buildScoreText("考试成绩", "--"));
						tvClassRank.setText(buildScoreText("班级排名", "--"));
						tvAllScore.setText(buildScoreText("综合得分", "--"));
					}
				});
	}

	/**
	 * ButterKnife routes clicks on the three tiles here, and each shows a toast explaining that
	 * metric.
	 */
	@OnClick({R.id.tv_exam_score, R.id.tv_class_rank, R.id.tv_all_score})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_exam_score:
				showToast(getString(R.string.text_lately_exam_score));
				break;
			case R.id.tv_class_rank:
				showToast(getString(R.string.text_lately_class_rank));
				break;
			case R.id.tv_all_score:
				showToast(getString(R.string.text_lately_overall_score));
				break;
		}
	}

	@Override
	public void onTaskResult(int resultCode, BaseRequest baseRequest) {

	}

	/**
	 * Pairs an int score with a long time value.
	 */
	public static class ScoreEntry {
		public int score;
		public long time;

		public ScoreEntry(int score, long time) {
			this.score = score;
			this.time = time;
		}
	}
}
