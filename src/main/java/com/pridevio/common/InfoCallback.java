package com.pridevio.common;

import java.util.List;

/**
 * 错因分析的回调: 某一种错因 (faultAnilysis) 的题目.
 */
public interface InfoCallback extends TopicAnalysisCallback {
	void onFaultAnalysisLoaded(List<CreateTopicInfo> topics, String faultAnalysis);
}
