package com.pridevio.common;

import java.util.List;

/**
 * 题目查询结果的回调 (TopicLoader 的各个查询在加载线程上调用).
 */
public interface TopicListCallback extends Marker {
	void onTopicsLoaded(List<CreateTopicInfo> topics);
}
