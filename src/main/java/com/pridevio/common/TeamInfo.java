package com.pridevio.common;

/**
 * 云信群 (班级群).
 */
public class TeamInfo {
	public int teamId;
	/**
	 * 云信群 id
	 */
	public int tid;
	public int userId;
	public String tname;
	public String subjectName;
	/**
	 * 群人数
	 */
	public String count;
	public long createTime;
	public String userType;
	public String announcement;
	public String intro;
	public String magree;
	public String joinmode;
	public String custom;
	public String icon;
	public String beinvitemode;
	public String invitemode;
	public String uptinfomode;
	public TeacherInfo teacherInfo;
}
