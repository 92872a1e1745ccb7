package com.pridevio.activity;

import android.os.Bundle;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.view.dialog.ShareTopicDialogFactory;

/**
 * 错题查看: the newer name under which most screens open TopicViewActivity; HIDE_BOTTOM_KEY is passed but not read.
 * "needShare" (新建错题的保存并分享) opens the question's share dialog, as the topic list's share does.
 */
public class TopicViewActivityNew extends TopicViewActivity {

	public static final String HIDE_BOTTOM_KEY = "hide_bottom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("needShare", false)) {
			new ShareTopicDialogFactory(this, (CreateTopicInfo) getIntent().getSerializableExtra("topicInfo")).createDialog().show();
		}
	}
}
