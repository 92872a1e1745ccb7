package com.pridevio.common;

import com.telbevio.cuotibenexam.util.ExamAnswerInfo;

import java.util.List;

/**
 * 一份试卷的作答记录的回调.
 */
public interface AnswerListCallback extends Marker {
	void onAnswersLoaded(List<ExamAnswerInfo> answers);
}
