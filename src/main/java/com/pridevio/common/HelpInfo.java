package com.pridevio.common;

public class HelpInfo extends BaseInfo {
	public long createTime;// 创建时间
	public boolean teachFlag;// 提交助教标志
	public int pupilId;// 学生id
	public String pupilHeaderPic;// 学生头像
	public String pupilUsername;// 学生名字
	public int topicId;// 题号
	public String topicUrl;
	public String subjectName;// 科目名称
	public String subjectType;// 科目类型
	public String knowledgePoint;// 知识点
	public long addSpokenTime;// 增加口语求助时间
	public long addUrgentTime;// 增加急急求助时间
	public int studyPlanNum = 0;//学习计划总次数
	public int courseNum = 0;//布置课程总次数
}
