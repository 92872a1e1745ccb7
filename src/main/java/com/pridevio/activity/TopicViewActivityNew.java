package com.pridevio.activity;

/**
 * 错题查看: the newer name under which most screens open TopicViewActivity; HIDE_BOTTOM_KEY is passed but not read.
 */
public class TopicViewActivityNew extends TopicViewActivity {

	public static final String HIDE_BOTTOM_KEY = "hide_bottom";
}
