package com.telbevio.core.model;

/** 一份试卷的信息: 编号, 标题, 限时(分钟), 总分, 题数 */
public class ExamPaper {

	private int id;
	private String title;
	private int totalTime;
	private int totalScore;
	private int questionCount;

	public ExamPaper(int id, String title, int totalTime, int totalScore, int questionCount) {
		this.id = id;
		this.title = title;
		this.totalTime = totalTime;
		this.totalScore = totalScore;
		this.questionCount = questionCount;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public int getQuestionCount() {
		return questionCount;
	}
}
