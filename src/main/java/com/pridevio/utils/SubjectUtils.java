package com.pridevio.utils;

import android.content.Context;

/**
 * 科目: keys (subjectType), Chinese and English names, and the subject on each sector of the subject wheel
 * (the nine school subjects in turn; a 托福 or 雅思 pupil has that one subject on every sector).
 */
public class SubjectUtils {

	static final String[] KEYS = {"chinese", "math", "english", "physics", "chemistry", "biology", "politics",
			"history", "geography", "toefl", "ielts"};

	static final String[] NAMES = {"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理", "托福", "雅思"};

	static final String[] ENGLISH_NAMES = {"Chinese", "Math", "English", "Physics", "Chemistry", "Biology",
			"Politics", "History", "Geography", "TOEFL", "IELTS"};

	/** the school subjects, KEYS[0..8] */
	private static final int SCHOOL_SUBJECTS = 9;

	private static final int TOEFL = 9;

	private static final int IELTS = 10;

	public static String getSubjectName(Context context, int which) {
		return NAMES[which % SCHOOL_SUBJECTS];
	}

	public static String getSubjectEnglishName(Context context, int which) {
		return ENGLISH_NAMES[which % SCHOOL_SUBJECTS];
	}

	public static String getSubjectKey(Context context, int which) {
		return KEYS[which % SCHOOL_SUBJECTS];
	}

	public static String getToeflSubjectName(Context context, int which) {
		return NAMES[TOEFL];
	}

	public static String getToeflSubjectEnglishName(Context context, int which) {
		return ENGLISH_NAMES[TOEFL];
	}

	public static String getToeflSubjectKey(Context context, int which) {
		return KEYS[TOEFL];
	}

	public static String getIeltsSubjectName(Context context, int which) {
		return NAMES[IELTS];
	}

	public static String getIeltsSubjectEnglishName(Context context, int which) {
		return ENGLISH_NAMES[IELTS];
	}

	public static String getIeltsSubjectKey(Context context, int which) {
		return KEYS[IELTS];
	}
}
