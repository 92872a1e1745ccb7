package com.telbevio.core.model;

/** 试卷目录中的一个试卷文件 */
public class ExamItem {

	public String fileName;
	public ExamPaper paper;

	public ExamItem(String fileName, ExamPaper paper) {
		this.fileName = fileName;
		this.paper = paper;
	}
}
