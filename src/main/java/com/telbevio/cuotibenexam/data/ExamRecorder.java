package com.telbevio.cuotibenexam.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 试卷作答记录, 按试卷编号存在 SharedPreferences "exam_record": 得分, 用时(秒), 每题对错.
 */
public class ExamRecorder {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("exam_record", Context.MODE_PRIVATE);
	}

	/** 开始作答: 清空该试卷的记录, 共 count 题 */
	public static void createRecord(Context context, String examId, int count) {
		prefs(context).edit().putInt(examId + ".score", 0).putLong(examId + ".seconds", 0)
				.putString(examId + ".results", new String(new char[count]).replace('\0', '0')).apply();
	}

	/** 记下第 index 题的对错和此时的得分、用时 */
	public static void saveAnswer(Context context, String examId, int score, long seconds, int index, boolean correct) {
		StringBuilder results = new StringBuilder(prefs(context).getString(examId + ".results", ""));
		while (results.length() <= index) {
			results.append('0');
		}
		results.setCharAt(index, correct ? '1' : '0');
		prefs(context).edit().putInt(examId + ".score", score).putLong(examId + ".seconds", seconds)
				.putString(examId + ".results", results.toString()).apply();
	}

	public static void record(Context context, String examId, int score, long seconds, int index, boolean correct) {
		saveAnswer(context, examId, score, seconds, index, correct);
	}

	public static long getElapsedTime(Context context, String examId) {
		return prefs(context).getLong(examId + ".seconds", 0);
	}

	public static int getScore(Context context, String examId) {
		return prefs(context).getInt(examId + ".score", 0);
	}

	public static boolean[] getResults(Context context, String examId) {
		String results = prefs(context).getString(examId + ".results", "");
		boolean[] right = new boolean[results.length()];
		for (int i = 0; i < right.length; i++) {
			right[i] = results.charAt(i) == '1';
		}
		return right;
	}

	public static void deleteRecord(Context context, String examId) {
		prefs(context).edit().remove(examId + ".score").remove(examId + ".seconds").remove(examId + ".results").apply();
	}
}
