package com.pridevio.common;

/**
 * 首页学习计时卡片的数据.
 */
public class StudyInfo {
	public String studyTime;
	public String interruptTimes;
	public String ranking;
	public boolean studying;
	public boolean learning;
}
