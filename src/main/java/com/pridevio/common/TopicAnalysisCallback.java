package com.pridevio.common;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 按日期统计题目的回调: 某一天 (或某一月) 的题目, 以及调用方传入的统计表.
 */
public interface TopicAnalysisCallback extends TopicListCallback {
	void onTopicsLoaded(List<BaseInfo> topics, Calendar date, SubjectInfo subject, HashMap<Calendar, List<BaseInfo>> topicsByDate);
}
