package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 错题列表 (minimal: the topics handed over in "topicInfos", under "title"; each shows its knowledge point
 * and the day it was recorded).
 */
public class TopicListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		TextView backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void initData() {
		Object[] infos = (Object[]) getIntent().getSerializableExtra("topicInfos");
		List<String> items = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; infos != null && i < infos.length; i++) {
			if (infos[i] instanceof CreateTopicInfo) {
				CreateTopicInfo topic = (CreateTopicInfo) infos[i];
				String knowledge = TextUtils.isEmpty(topic.mKnowledgePoint) ? "未指定知识点" : topic.mKnowledgePoint;
				items.add(knowledge + "  " + format.format(new Date(topic.mCreateTime)));
			}
		}
		((ListView) findViewById(R.id.lv_topics)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
	}
}
