package com.telbevio.core.model;

import java.io.Serializable;

/** 试题的一个选项: 内容, 是否正确答案, 是否被选中 */
public class AnswerOption implements Serializable {

	private String content;
	private boolean correct;
	private boolean selected;

	public AnswerOption(String content, boolean correct) {
		this.content = content;
		this.correct = correct;
	}

	public String getContent() {
		return content;
	}

	public String getText() {
		return content;
	}

	public boolean isCorrect() {
		return correct;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
