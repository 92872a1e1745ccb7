package com.telbevio.cuotibenexam.data;

import android.content.Context;

/** ExamRecorder 的清除记录 */
public class ExamRecordStore extends ExamRecorder {

	public static void clearRecord(Context context, String examId) {
		deleteRecord(context, examId);
	}
}
