package com.pridevio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.StudyPlanFragmentNew;

/**
 * 我的班级 (extra "classId"): the class's pages read the class from it; here the class's study plans.
 */
public class MyClassActivity extends AppCompatActivity {

	public int getClassId() {
		return getIntent().getIntExtra("classId", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class);
		getSupportFragmentManager().beginTransaction().add(R.id.class_page, new StudyPlanFragmentNew()).commit();
	}
}
