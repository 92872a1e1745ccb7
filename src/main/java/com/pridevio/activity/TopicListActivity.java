package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.SubjectChineseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的错题: hosts the per-subject topic list (SubjectChineseFragment) for the extra "subjectInfo"; its print
 * button turns on the list's print mode, and a second tap prints the topics picked. Started with "topicInfos"
 * (a chart point, a memory-curve day) it lists those topics under "title", each with its knowledge point and day.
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
		findViewById(R.id.iv_topic_list_back).setOnClickListener(this);
		printButton = (TextView) findViewById(R.id.tv_topic_list_print);
		Object[] infos = (Object[]) getIntent().getSerializableExtra("topicInfos");
		if (infos != null) {
			((TextView) findViewById(R.id.tv_topic_list_title)).setText(getIntent().getStringExtra("title"));
			printButton.setVisibility(View.GONE);
			showTopics(infos);
			return;
		}
		((TextView) findViewById(R.id.tv_topic_list_title)).setText(subjectInfo.subjectName);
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

	private void showTopics(Object[] infos) {
		List<String> items = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (Object info : infos) {
			if (info instanceof CreateTopicInfo) {
				CreateTopicInfo topic = (CreateTopicInfo) info;
				String knowledge = TextUtils.isEmpty(topic.mKnowledgePoint) ? "未指定知识点" : topic.mKnowledgePoint;
				items.add(knowledge + "  " + format.format(new Date(topic.mCreateTime)));
			}
		}
		ListView list = (ListView) findViewById(R.id.lv_topics);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}
}
