package com.pridevio.view.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.TopicViewActivity;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页的今日错题卡：一道题（题干图、科目、时间），点开在今日错题里从这道题看起
 */
public class TopicViewHolder extends BaseViewHolder implements View.OnClickListener {

	private ImageView topicImage;
	private TextView subjectView;
	private TextView timeView;
	private List<CreateTopicInfo> topics;
	/** 当前题目在今日错题中的序号（从 1 开始） */
	private int currentIndex;

	public TopicViewHolder(View itemView, Context context) {
		super(itemView, context);
		topicImage = (ImageView) itemView.findViewById(R.id.main_topic_image);
		subjectView = (TextView) itemView.findViewById(R.id.main_topic_subject);
		timeView = (TextView) itemView.findViewById(R.id.main_topic_time);
		itemView.setOnClickListener(this);
	}

	public void setTopics(List<CreateTopicInfo> topics) {
		this.topics = topics;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	@Override
	public void bindData(Object data) {
		super.bindData(data);
		CreateTopicInfo topic = (CreateTopicInfo) data;
		subjectView.setText(CommonUtils.getSubjectName(topic.mSubjectType));
		timeView.setText(DateUtils.formatTime(topic.mCreateTime));
		if (topic.mTopUrlKey != null) {
			ImageLoader.getInstance().displayImage(AppConfig.imageBaseUrl
					+ BitmapCache.md5(topic.mTopUrlKey.split(",")[0]), topicImage);
		}
	}

	@Override
	public void onClick(View v) {
		CreateTopicInfo topic = topics.get(currentIndex - 1);
		SubjectInfo subject = new SubjectInfo();
		subject.subjectType = topic.mSubjectType;
		subject.subjectName = CommonUtils.getSubjectName(topic.mSubjectType);
		Intent intent = new Intent(context, TopicViewActivity.class);
		intent.putExtra("subjectInfo", subject);
		intent.putExtra("topicInfo", topic);
		intent.putExtra("topics", new ArrayList<CreateTopicInfo>(topics));
		context.startActivity(intent);
	}
}
