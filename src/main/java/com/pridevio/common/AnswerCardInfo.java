package com.pridevio.common;

/**
 * 答疑卡 (fastjson 解析), 次数/余额单位为秒.
 */
public class AnswerCardInfo {
	private int costChargeValue;
	private int leftChargeValue;
	private int rechargeValue;
	private long deadline;
	private String subjectName;

	public int getCostChargeValue() {
		return costChargeValue;
	}

	public void setCostChargeValue(int costChargeValue) {
		this.costChargeValue = costChargeValue;
	}

	public int getLeftChargeValue() {
		return leftChargeValue;
	}

	public void setLeftChargeValue(int leftChargeValue) {
		this.leftChargeValue = leftChargeValue;
	}

	public int getRechargeValue() {
		return rechargeValue;
	}

	public void setRechargeValue(int rechargeValue) {
		this.rechargeValue = rechargeValue;
	}

	public long getDeadline() {
		return deadline;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
}
