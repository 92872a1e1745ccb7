package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 草稿箱：本地保存的错题草稿，点开继续编辑（CreateNewTopicActivity 的 topicInfo）
 */
public class DraftActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView emptyView;
	private final List<CreateTopicInfo> drafts = new ArrayList<CreateTopicInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.simple_list_title)).setText(R.string.draft_title);
		emptyView = (TextView) findViewById(R.id.simple_list_empty);
		emptyView.setText(R.string.draft_empty);
		listView = (ListView) findViewById(R.id.simple_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		HashMap<String, String> conditions = new HashMap<String, String>();
		conditions.put("isDraft", "1");
		app.getSessionManager().queryTopics(this, conditions, new TopicListCallback() {
			@Override
			public void onTopicsLoaded(final List<CreateTopicInfo> topics) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDrafts(topics);
					}
				});
			}
		});
	}

	private void showDrafts(List<CreateTopicInfo> topics) {
		drafts.clear();
		drafts.addAll(topics);
		List<String> titles = new ArrayList<String>();
		for (CreateTopicInfo draft : drafts) {
			titles.add(CommonUtils.getSubjectName(draft.mSubjectType) + "  " + DateUtils.formatTime(draft.mCreateTime));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CreateNewTopicActivity.class);
		intent.putExtra("fromDraft", true);
		intent.putExtra("topicSubject", drafts.get(position).mSubjectType);
		intent.putExtra("topicInfo", drafts.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
	}
}
