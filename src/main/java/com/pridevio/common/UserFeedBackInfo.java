package com.pridevio.common;

/**
 * 用户反馈.
 */
public class UserFeedBackInfo {
	private int id;
	private String feedbackType;
	private String feedbackContent;
	private String userContactWay;

	public int getId() {
		return id;
	}

	public String getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(String feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getUserContactWay() {
		return userContactWay;
	}

	public void setUserContactWay(String userContactWay) {
		this.userContactWay = userContactWay;
	}
}
