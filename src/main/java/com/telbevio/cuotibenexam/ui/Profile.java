/*
 * Shows the result summary of one exam paper. It parses the paper file named by the fileNameTag
 * extra, then reads the recorded time, score and per-question results from ExamRecorder for the
 * paper's id. loadPaper must run first because it sets paper and examId, which buildScoreMatrix
 * and showScores both use; if parsing fails, the activity finishes and nothing else is built. The
 * matrix shows up to 80 questions as an 8 by 10 grid, and tapping a filled cell opens Single at
 * that question's index.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.core.model.ExamPaper;
import com.telbevio.cuotibenexam.data.ExamRecorder;
import com.telbevio.cuotibenexam.xml.ExamParser;
import com.telbevio.cuotibenexam.xml.ParseException;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;

import java.io.File;

public class Profile extends Activity {

	private ExamPaper paper;
	/**
	 * examId is the paper id as text and serves as the key for every ExamRecorder lookup.
	 */
	private String fileName, examId;

	/*
	 * 用于记录答题情况，所需布局为8行，每行10列，即每页80题
	 */
	private final int rowCount = 8, columnCount = 10;

	/**
	 * 进行自定义界面设置，读取解析文件，然后读取数据库信息填充各字段信息。其中包括解析考试信息和考试得分信息。以及绘制进度条和所有问题答题情况
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);

		fileName = getIntent().getStringExtra("fileNameTag");

		loadPaper();
		// paper stays null after a parse error, and the calls below need it.
		if (paper == null) {
			return;
		}
		buildScoreMatrix();
		showScores();
	}

	/**
	 * 解析试卷文件，并显示试卷标题和考试信息
	 */

	private void loadPaper() {
		try {
			// The file path is built by appending fileName directly to PATH_EXAM_DIR.
			paper = ExamParser.parse(new File(Event.PATH_EXAM_DIR
					+ fileName));
		} catch (ParseException e) {
			Toast.makeText(this,
					getResources().getString(R.string.parseError),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		examId = String.valueOf(paper.getId());

		TextView titleView = (TextView) findViewById(R.id.profileTitle);
		TextView infoView = (TextView) findViewById(R.id.profileInfo);

		titleView.setText(String.format(
				getResources().getString(R.string.profileTitle), paper.getTitle()));

		// The stored elapsed time is split into minutes and seconds, each zero-padded to two
		// digits; for example, 125 gives 02 and 05.
		int minute = (int) ExamRecorder.getElapsedTime(this, examId) / 60;
		int second = (int) ExamRecorder.getElapsedTime(this, examId) % 60;
		String minuteString, secondString;
		minuteString = minute < 10 ? ("0" + minute) : ("" + minute);
		secondString = second < 10 ? ("0" + second) : ("" + second);

		infoView.setText(String.format(
				getResources().getString(R.string.profileInfo),
				paper.getQuestionCount(), paper.getTotalScore(), minuteString, secondString));
	}

	/**
	 * 在程序界面中加载显示考试成绩。以及在程序最上端显示考试成绩进度条
	 */
	private void showScores() {

		// 获取考试成绩
		TextView scoreView = (TextView) findViewById(R.id.scoreView);
		ProgressBar scoreProgress = (ProgressBar) findViewById(R.id.scoreProgress);

		// The score bar shows the score against the paper total; for example, 45 of 60 gives 75.
		int score = ExamRecorder.getScore(this, examId);
		// 按总分计算成绩进度
		scoreProgress.setProgress(toPercent(score, paper.getTotalScore()));
		scoreView.setText(score + "");

		int rightCount = 0, wrongCount = 0;
		boolean[] results = ExamRecorder.getResults(this, examId);

		// Each recorded result counts as right when true and wrong otherwise, so the two counts
		// add up to the number of results.
		for (boolean result : results) {
			if (result)
				rightCount++;
			else
				wrongCount++;
		}

		TextView rightCountView = (TextView) findViewById(R.id.scoreRightCount);
		TextView wrongCountView = (TextView) findViewById(R.id.scoreWrongCount);

		rightCountView.setText(rightCount + "");
		wrongCountView.setText(wrongCount + "");

		ProgressBar rightProgress = (ProgressBar) findViewById(R.id.profileRightProgress);
		ProgressBar wrongProgress = (ProgressBar) findViewById(R.id.profileWrongProgress);

		int count = ExamRecorder.getResults(this, examId).length;

		// Both bars are percentages of all recorded results; with no results, 0/0 is NaN, which
		// rounds to 0.
		rightProgress.setProgress(toPercent(rightCount, count));
		wrongProgress.setProgress(toPercent(wrongCount, count));
	}

	/**
	 * 将数值按总数转化为百分制
	 */
	private int toPercent(int value, int total) {
		// Float division keeps the fraction; for example, 2 of 3 gives 0.667, which rounds to 67.
		float rate = (float) value / total;
		return Math.round(rate * 100);
	}

	/**
	 * 绘制每个题的答题情况图表
	 * 按行绘制，每行10题，共8行；没有对应题目的位置显示为空白格。
	 */
	private void buildScoreMatrix() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.scoreMatrix);
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout row;
		ImageView item;

		// 首先根据设定好的题目数进行行数绘制
		for (int i = 0; i < rowCount; i++) {
			row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);

			// The results are fetched once per row, and only the first 80 are shown.
			boolean[] results = ExamRecorder.getResults(this, examId);

			for (int j = 0; j < columnCount; j++) {
				// The index runs row by row: row 2, column 3 gives location 23, which is also the
				// question index passed to Single.
				int location = i * columnCount + j;

				item = new ImageView(this);
				item.setPadding(2, 2, 2, 10);
				item.setTag(location);

				if (location < results.length) {
					item.setImageResource(results[location] ? R.drawable.table_yes
							: R.drawable.table_no);
				} else {
					item.setImageResource(R.drawable.table_nop);
					// Tag -1 marks a cell with no question, so the click handler shows a toast
					// instead of opening Single.
					item.setTag(-1);
				}

				// 为每一个题目设置单击跳转效果
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int location = (Integer) v.getTag();

						if (location != -1) {
							Intent intent = new Intent(Profile.this, Single.class);
							intent.putExtra("fileNameTag", fileName);
							intent.putExtra("location", location);
							startActivity(intent);
						} else {
							String message = getResources().getString(
									R.string.profileNotSubject);
							// Duration 0 is the value of Toast.LENGTH_SHORT.
							Toast.makeText(Profile.this, message, 0).show();
						}
					}
				});

				row.addView(item, itemParams);
			}

			layout.addView(row, rowParams);
		}
	}
}
