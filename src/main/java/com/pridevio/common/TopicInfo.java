package com.pridevio.common;

/**
 * 经典题 (从 xml 解析).
 */
public class TopicInfo extends BaseInfo {
	public String content;
	public String options;
	public String topicCategory;
	public String answer;
	public String selectedAnswer;
	public String pictureUrls;
	public String topicType;
	public String answerAnilysis;
	public String knowledgePoints;
	public String importance;
	public String errorNum;
	public String subjectType;
	public String summarize;
	public String source;
	public long lastModify;
}
