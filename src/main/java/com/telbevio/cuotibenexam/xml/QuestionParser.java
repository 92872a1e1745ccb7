package com.telbevio.cuotibenexam.xml;

import com.telbevio.core.model.Question;

import java.io.File;

/** 读试卷文件中的第 index 道题 */
public class QuestionParser {

	public static Question parse(File file, int index) throws ParseException {
		return ExamParser.parseQuestions(file).get(index);
	}
}
