package com.pridevio.common;

import java.io.Serializable;

/**
 * 作业题目的作答与批改 (JSON 解析).
 */
public class HomeworkCorrectInfo implements Serializable {
	private TopicInfoBean topicInfo;
	private String textAnswer;
	/**
	 * 作答图片, 逗号隔开
	 */
	private String answerUrl;
	/**
	 * 老师批改后的图片, 逗号隔开
	 */
	private String correctingUrlForTeacher;
	/**
	 * 作答状态 0..3 (0 未作答)
	 */
	private int answerStatus;

	public TopicInfoBean getTopicInfo() {
		return topicInfo;
	}

	public void setTopicInfo(TopicInfoBean topicInfo) {
		this.topicInfo = topicInfo;
	}

	public String getTextAnswer() {
		return textAnswer;
	}

	public void setTextAnswer(String textAnswer) {
		this.textAnswer = textAnswer;
	}

	public String getAnswerUrl() {
		return answerUrl;
	}

	public void setAnswerUrl(String answerUrl) {
		this.answerUrl = answerUrl;
	}

	public String getCorrectingUrlForTeacher() {
		return correctingUrlForTeacher;
	}

	public void setCorrectingUrlForTeacher(String correctingUrlForTeacher) {
		this.correctingUrlForTeacher = correctingUrlForTeacher;
	}

	public int getAnswerStatus() {
		return answerStatus;
	}

	public void setAnswerStatus(int answerStatus) {
		this.answerStatus = answerStatus;
	}

	/**
	 * 作业中的题目
	 */
	public static class TopicInfoBean implements Serializable {
		private int id;
		/**
		 * 题目图片, 逗号隔开
		 */
		private String topicUrl;
		/**
		 * singleOption/otherOption
		 */
		private String topicCategory;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTopicUrl() {
			return topicUrl;
		}

		public void setTopicUrl(String topicUrl) {
			this.topicUrl = topicUrl;
		}

		public String getTopicCategory() {
			return topicCategory;
		}

		public void setTopicCategory(String topicCategory) {
			this.topicCategory = topicCategory;
		}
	}
}
