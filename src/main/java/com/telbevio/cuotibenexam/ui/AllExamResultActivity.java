package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

/**
 * 考试结果: 得分、总分、答对题数 (AllExamScoreActivity 自评后打开)
 */
public class AllExamResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_exam_result_activity);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.txt_title)).setText("考试结果");
		((TextView) findViewById(R.id.tv_result_score)).setText("得分：" + intent.getIntExtra("getScore", 0));
		((TextView) findViewById(R.id.tv_result_total)).setText("总分：" + intent.getIntExtra("getTotal", 0));
		((TextView) findViewById(R.id.tv_result_right)).setText("答对：" + intent.getIntExtra("rightCount", 0) + "道");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
