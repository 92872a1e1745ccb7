package com.telbevio.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 试卷中的一道题: 序号, 类型(0 单选, 1 多选, 2 判断), 分值, 内容, 解析, 选项 */
public class Question implements Serializable {

	private int index;
	private int type;
	private int score;
	private String content;
	private String analysis;
	private List<AnswerOption> answers = new ArrayList<AnswerOption>();

	public Question(int index, int type, int score, String content, String analysis) {
		this.index = index;
		this.type = type;
		this.score = score;
		this.content = content;
		this.analysis = analysis;
	}

	public int getIndex() {
		return index;
	}

	public int getType() {
		return type;
	}

	public int getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public String getAnalysis() {
		return analysis;
	}

	public List<AnswerOption> getAnswers() {
		return answers;
	}

	public List<AnswerOption> getOptions() {
		return answers;
	}

	public List<AnswerOption> getAnswerOptions() {
		return answers;
	}
}
