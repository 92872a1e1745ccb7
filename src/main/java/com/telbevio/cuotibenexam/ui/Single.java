/*
 * Shows one exam question read-only: onCreate reads a file name and position from the launching
 * Intent, and loadQuestion parses that question from the exam directory, fills the index, content
 * and analysis views, then appends a radio group of its answer options. A ParseException only
 * shows a short toast, leaving the views as the layout defines them.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.core.model.AnswerOption;
import com.telbevio.core.model.Question;
import com.telbevio.cuotibenexam.xml.ParseException;
import com.telbevio.cuotibenexam.xml.QuestionParser;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;

import java.io.File;

public class Single extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single);

		// 获取相关参数
		String fileName = getIntent().getStringExtra("fileNameTag");
		// A missing location extra falls back to position 0.
		int index = getIntent().getIntExtra("location", 0);
		try {
			loadQuestion(fileName, index);
		} catch (ParseException e) {
			Toast.makeText(this, getResources().getString(R.string.parseError),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载问题数据
	 */
	private void loadQuestion(String fileName, int index)
			throws ParseException {
		File file = new File(Event.PATH_EXAM_DIR + fileName);
		Question sq = QuestionParser.parse(file, index);
		TextView indexView = (TextView) findViewById(R.id.singleIndex);
		TextView contentView = (TextView) findViewById(R.id.singleContent);
		LinearLayout answerLayout = (LinearLayout) findViewById(R.id.singleAnswerLayout);
		TextView analysisView = (TextView) findViewById(R.id.singleAnswerAnalysis);
		// 设置题目索引
		indexView.setText(String.format(getResources().getString(
				R.string.subjectIndex), String.valueOf(sq.getIndex() + 1)));
		// 设置试题内容
		String subjectContent = sq.getContent();
		contentView.setText(subjectContent);
		// Content strictly longer than the max-length resource gets the small font; equal length
		// keeps the normal font.
		contentView.setTextSize(subjectContent.length() > getResources()
				.getInteger(R.integer.subjectContentMaxLength) ? getResources()
				.getInteger(R.integer.subjectContentSmallFont) : getResources()
				.getInteger(R.integer.subjectContentNormalFont));
		// 答案解析
		analysisView.setText(sq.getAnalysis());

		// Buttons are non-clickable, so the group only displays options; correct ones get the
		// checked drawable and correct-answer color.
		RadioGroup rg = new RadioGroup(this);
		for (AnswerOption ao : sq.getAnswerOptions()) {
			RadioButton rb = new RadioButton(this);
			rb.setText(ao.getText());
			rb.setButtonDrawable(R.drawable.true_uncheck);
			rb.setTextSize(getResources().getInteger(
					R.integer.answerContentSmallFont));
			rb.setClickable(false);

			if (ao.isCorrect()) {
				rb.setTextColor(getResources().getColor(
						R.color.correctAnswerColor));
				rb.setButtonDrawable(R.drawable.true_check);
			} else {
				// Type 2 questions drop incorrect options entirely; other types keep them with the
				// unchecked drawable.
				if (sq.getType() == 2) {
					continue;
				} else {
					rb.setTextColor(getResources()
							.getColor(R.color.correctAnswerColor));
				}
			}
			rg.addView(rb);
		}

		// The group is added, not replaced, so calling loadQuestion again would append a second
		// group.
		answerLayout.addView(rg);
	}
}
