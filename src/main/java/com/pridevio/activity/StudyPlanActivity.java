package com.pridevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * 学习计划: the minimal screen a topic's "learn" menu opens; the study-plan issue completes it.
 */
public class StudyPlanActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_plan_activity);
		findViewById(R.id.iv_study_plan_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
