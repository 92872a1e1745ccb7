package com.pridevio.common;

/**
 * 老师资料.
 */
public class TeacherInfo {
	public int id;
	public String userName;
	public String realName;
	public String nickName;
	/**
	 * 头像文件 id
	 */
	public int avatarFileId;
	public String gender;
	/**
	 * 学段
	 */
	public String stageName;
	/**
	 * 所教科目
	 */
	public String subjectName;
	public String schoolName;
	/**
	 * 介绍视频 id
	 */
	public String videoDescribeId;
	/**
	 * 教龄
	 */
	public int age;
	public String degree;
	public String graduateSchool;
	public String workIn;
	/**
	 * 教学特点
	 */
	public String feature;
	/**
	 * 微课数
	 */
	public int microCourseCount;
	public String userType;
	public String phoneNumber;
	/**
	 * 云信账号 (accid)
	 */
	public String imAccount;
}
