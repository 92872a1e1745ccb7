package com.pridevio.common;

/**
 * 电视学堂的课程, 对应 tvSchool 表.
 */
public class TvSchoolInfo {
	public String content;
	public String grade;
	public String subjectType;
	public String lecture;
}
