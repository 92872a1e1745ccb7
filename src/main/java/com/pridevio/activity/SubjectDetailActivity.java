/*
 * Shows the subject detail layout and keeps a reference to its image view; clicks, task results
 * and data loading are empty overrides.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

public class SubjectDetailActivity extends BaseActivity {
	
	private ImageView subjectIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, because findViewById searches only the content view set
		// here.
		setContentView(R.layout.subject_ditail_layout);
		
		initViews();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onTaskResult(int taskId, BaseRequest resultObj) {

	}

	@Override
	public void initViews() {
		subjectIcon = (ImageView) findViewById(R.id.subjectPimple);

	}

	@Override
	public void initData() {

	}

}
