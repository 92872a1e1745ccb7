package com.pridevio.common;

import java.io.Serializable;

/**
 * 班级 (含公开课班级).
 */
public class ClassInfo implements Serializable {
	public int classId;
	public String className;
	public int teacherId;
	public String teacherName;
	public int gradeId;
	public String grade;
	public String subjectName;
	public int schoolId;
	public String schoolName;
	public long createTime;
	/**
	 * 学生人数
	 */
	public int stuNumber;
	public int flag;
	public int classOver;
	/**
	 * NORMAL ...
	 */
	public String classType;
	/**
	 * 封面文件 id
	 */
	public int cover;
	/**
	 * ONLINE ...
	 */
	public String publicClassStatus;
	/**
	 * 新留言数
	 */
	public int newMessageCount;
}
