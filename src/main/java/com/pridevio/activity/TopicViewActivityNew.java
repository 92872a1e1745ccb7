package com.pridevio.activity;

/**
 * 错题查看: the newer name of TopicViewActivity, under which most screens open it (extras topicInfo,
 * subjectInfo and the list topics). The bottom-bar flag HIDE_BOTTOM_KEY is passed along but the screen
 * shows the same bar either way.
 */
public class TopicViewActivityNew extends TopicViewActivity {

	public static final String HIDE_BOTTOM_KEY = "hide_bottom";
}
