package com.pridevio.common;

import java.io.Serializable;

/**
 * 作业 (fastjson 解析).
 */
public class HomeworkInfo implements Serializable {
	private int id;
	private String homeWorkName;
	/**
	 * 作业说明
	 */
	private String homeWorkDes;
	private String subjectName;
	private long createTime;
	/**
	 * 截止时间
	 */
	private long closingDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHomeWorkName() {
		return homeWorkName;
	}

	public void setHomeWorkName(String homeWorkName) {
		this.homeWorkName = homeWorkName;
	}

	public String getHomeWorkDes() {
		return homeWorkDes;
	}

	public void setHomeWorkDes(String homeWorkDes) {
		this.homeWorkDes = homeWorkDes;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(long closingDate) {
		this.closingDate = closingDate;
	}
}
