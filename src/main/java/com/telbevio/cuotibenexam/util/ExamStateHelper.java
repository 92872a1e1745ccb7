package com.telbevio.cuotibenexam.util;

/** 考试状态 (ShouldExamStartUpActivity 只声明了这个类型的字段) */
public class ExamStateHelper {
}
