package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.TopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典错题: 每道题一页 (题目图文, 选项, 答案, 解析, 知识点), 题目中的图片经 BitmapCache 下载缓存.
 */
public class TopicViewAdapter2 {

	private Context context;
	private LayoutInflater inflater;
	private BitmapCache bitmapCache;
	private List<BaseInfo> topics = new ArrayList<BaseInfo>();

	public TopicViewAdapter2(Context context, BitmapCache bitmapCache) {
		this.context = context;
		this.bitmapCache = bitmapCache;
		inflater = LayoutInflater.from(context);
	}

	public void setTopics(List<BaseInfo> topics) {
		this.topics = topics;
	}

	public View getPageView(int position) {
		TopicInfo topic = (TopicInfo) topics.get(position);
		View view = inflater.inflate(R.layout.classic_topic_page, null);
		bitmapCache.displayTextImage(context, (TextView) view.findViewById(R.id.tv_classic_content), topic.pictureUrls,
				topic.content);
		setText(view, R.id.tv_classic_options, topic.options);
		setText(view, R.id.tv_classic_answer, TextUtils.isEmpty(topic.answer) ? null : "答案: " + topic.answer);
		setText(view, R.id.tv_classic_analysis, TextUtils.isEmpty(topic.answerAnilysis) ? null : "解析: " + topic.answerAnilysis);
		setText(view, R.id.tv_classic_knowledge, TextUtils.isEmpty(topic.knowledgePoints) ? null : "知识点: " + topic.knowledgePoints);
		view.setTag(R.id.tag_first, topic);
		return view;
	}

	private static void setText(View page, int id, String text) {
		TextView view = (TextView) page.findViewById(id);
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
