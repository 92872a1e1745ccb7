package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.SubjectChineseFragment;

/**
 * 我的错题: hosts the per-subject topic list (SubjectChineseFragment) for the extra "subjectInfo"; its print
 * button turns on the list's print mode, and a second tap prints the topics picked.
 */
public class TopicListActivity extends FragmentActivity implements View.OnClickListener {

	private SubjectChineseFragment topicFragment;
	private TextView printButton;
	private boolean printMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_activity);
		SubjectInfo subjectInfo = (SubjectInfo) getIntent().getSerializableExtra("subjectInfo");
		((TextView) findViewById(R.id.tv_topic_list_title)).setText(subjectInfo.subjectName);
		findViewById(R.id.iv_topic_list_back).setOnClickListener(this);
		printButton = (TextView) findViewById(R.id.tv_topic_list_print);
		printButton.setOnClickListener(this);
		topicFragment = SubjectChineseFragment.newInstance(subjectInfo);
		getSupportFragmentManager().beginTransaction().replace(R.id.topic_list_container, topicFragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_topic_list_back) {
			finish();
		} else if (printMode) {
			topicFragment.printTopics();
		} else {
			printMode = true;
			topicFragment.setPrintMode(true);
			printButton.setText(R.string.topic_list_print_selected);
		}
	}
}
