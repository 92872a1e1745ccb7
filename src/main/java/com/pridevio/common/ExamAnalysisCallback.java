package com.pridevio.common;

import com.telbevio.cuotibenexam.util.ExamInfo;
import com.telbevio.cuotibenexam.util.InviteShouldSearchExamInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 试卷查询的回调.
 */
public interface ExamAnalysisCallback extends Marker {
	/** 按状态或按学生查到的试卷. */
	void onExamsLoaded(List<ExamInfo> exams);

	/** 按条件查到的某一天 (或某一月) 的试卷, 以及调用方传入的统计表. */
	void onExamsAnalyzed(List<BaseInfo> exams, SubjectInfo subject, HashMap<Calendar, List<BaseInfo>> examsByDate, Calendar date);

	void onInviteExamsLoaded(List<InviteShouldSearchExamInfo> exams);
}
