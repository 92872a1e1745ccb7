package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

import java.util.HashMap;

/**
 * 一场考试的概况 (考试列表中没有作答记录的行): 科目、日期、成绩, 即列表行 "content" 的各项
 */
public class AllExamDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_exam_detail_activity);
		HashMap<?, ?> exam = (HashMap<?, ?>) getIntent().getSerializableExtra("content");
		((TextView) findViewById(R.id.txt_title)).setText("考试详情");
		if (exam != null) {
			((TextView) findViewById(R.id.tv_detail_subject)).setText(String.valueOf(exam.get("starttime")));
			((TextView) findViewById(R.id.tv_detail_date)).setText(String.valueOf(exam.get("stoptime")));
			((TextView) findViewById(R.id.tv_detail_score)).setText(String.valueOf(exam.get("presentCount")));
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
