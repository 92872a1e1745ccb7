package com.pridevio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 某天的错题列表 (extras: Bundle "topicInfos" = BaseInfo[], 可选 "title"): 学科、知识点和时间.
 */
public class TopicListActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.txt_title)).setText(title == null ? "错题" : title);
		Object[] infos = (Object[]) getIntent().getSerializableExtra("topicInfos");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<String> rows = new ArrayList<String>();
		for (Object info : infos == null ? new Object[0] : infos) {
			if (info instanceof CreateTopicInfo) {
				CreateTopicInfo topic = (CreateTopicInfo) info;
				rows.add(CommonUtils.getSubjectName(topic.mSubjectType) + "  " + (topic.mKnowledgePoint == null ? ""
						: topic.mKnowledgePoint) + "  " + format.format(new Date(topic.mCreateTime)));
			}
		}
		((ListView) findViewById(R.id.lv_topics)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
