package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.adapter.TodayTopicAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TopicQueryRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页菜单卡的"高频错题"（dataType=257）：学生各科错题按知识点出现的次数排列，点一道题打开题目；
 * 其他 dataType 是今日微课，交给 TodayMicroCourseActivity
 */
public class TodayTopicOrMicroCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int TYPE_HIGH_FREQUENCY_TOPIC = 257;

	private ListView listView;
	private TextView emptyView;
	private TodayTopicAdapter topicAdapter;
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("dataType", TYPE_HIGH_FREQUENCY_TOPIC) != TYPE_HIGH_FREQUENCY_TOPIC) {
			startActivity(new Intent(this, TodayMicroCourseActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.today_topic_or_micro_course_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.main_card_high_frequency);
		findViewById(R.id.btn_back).setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.empty_view_layout);
		listView = (ListView) findViewById(R.id.lsv_topic_and_micro_course);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		topicAdapter = new TodayTopicAdapter(this, topics);
		topicAdapter.setDateOnly(); // 每题可收藏 (addCollection)
		listView.setAdapter(topicAdapter);
	}

	@Override
	public void initData() {
		sendRequest(new TopicQueryRequest(String.valueOf(getCurrentUser().pupilId), ""), this);
	}

	@Override
	public void onTaskResult(final int code, final BaseRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TopicQueryRequest query = (TopicQueryRequest) request;
				if (code == 294) {
					topics.clear();
					topics.addAll(query.getTopics());
					topicAdapter.setTopics(topics);
				}
				emptyView.setText(query.getErrorMsg());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TopicViewActivityNew.class);
		intent.putExtra("topics", (Serializable) topics);
		intent.putExtra("topicInfo", (Serializable) view.getTag(R.id.tag_first));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
}
