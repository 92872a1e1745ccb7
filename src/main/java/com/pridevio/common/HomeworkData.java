package com.pridevio.common;

public class HomeworkData extends BaseInfo{
	public int pupilId;//学生id
	public int teacherId;//老师id
	public int homeworkId;//作业id
	public boolean submit;//是否已提交
	public long createTime;//创建时间
	public long updateTime;//更新时间
	public String className;//班级名字
	public String teacherName;//老师名字
	public float finishRate;//完成率
	public float correctRate;//正确率
	public HomeworkInfo homeworkInfo;
	public boolean correcting;//是否在批改中
}
