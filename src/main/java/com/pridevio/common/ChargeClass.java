package com.pridevio.common;

import java.io.Serializable;

/**
 * 收费课程 (fastjson 解析).
 */
public class ChargeClass implements Serializable {
	private int id;
	/**
	 * 封面文件 id
	 */
	private int cover;
	private String name;
	private int schoolId;
	private String schoolName;
	private String address;
	private String tel;
	/**
	 * 课程描述
	 */
	private String dspt;
	private String classTime;
	/**
	 * 描述图片的文件 id, 逗号隔开
	 */
	private String picsDspt;
	/**
	 * 介绍老师 id
	 */
	private int introductionUserId;
	/**
	 * 咨询老师 id
	 */
	private int consultUserId;
	/**
	 * 报名价格 (分)
	 */
	private int regPrice;
	/**
	 * 报名截止时间
	 */
	private long regEndTime;
	private long startTime;
	private long endTime;
	private boolean regEnable;
	/**
	 * 已报名人数
	 */
	private int orderedNum;
	/**
	 * 人数上限
	 */
	private int numberLimit;
	/**
	 * 是否已收藏
	 */
	private boolean colleced;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCover() {
		return cover;
	}

	public void setCover(int cover) {
		this.cover = cover;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDspt() {
		return dspt;
	}

	public void setDspt(String dspt) {
		this.dspt = dspt;
	}

	public String getClassTime() {
		return classTime;
	}

	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}

	public String getPicsDspt() {
		return picsDspt;
	}

	public void setPicsDspt(String picsDspt) {
		this.picsDspt = picsDspt;
	}

	public int getIntroductionUserId() {
		return introductionUserId;
	}

	public void setIntroductionUserId(int introductionUserId) {
		this.introductionUserId = introductionUserId;
	}

	public int getConsultUserId() {
		return consultUserId;
	}

	public void setConsultUserId(int consultUserId) {
		this.consultUserId = consultUserId;
	}

	public int getRegPrice() {
		return regPrice;
	}

	public void setRegPrice(int regPrice) {
		this.regPrice = regPrice;
	}

	public long getRegEndTime() {
		return regEndTime;
	}

	public void setRegEndTime(long regEndTime) {
		this.regEndTime = regEndTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isRegEnable() {
		return regEnable;
	}

	public void setRegEnable(boolean regEnable) {
		this.regEnable = regEnable;
	}

	public int getOrderedNum() {
		return orderedNum;
	}

	public void setOrderedNum(int orderedNum) {
		this.orderedNum = orderedNum;
	}

	public int getNumberLimit() {
		return numberLimit;
	}

	public void setNumberLimit(int numberLimit) {
		this.numberLimit = numberLimit;
	}

	public boolean isColleced() {
		return colleced;
	}

	public void setColleced(boolean colleced) {
		this.colleced = colleced;
	}
}
