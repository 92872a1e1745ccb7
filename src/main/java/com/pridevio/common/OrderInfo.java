package com.pridevio.common;

import java.io.Serializable;

/**
 * 订单 (fastjson 解析).
 */
public class OrderInfo implements Serializable {
	private int id;
	private String orderNo;
	/**
	 * 总价 (分)
	 */
	private int totalPrice;
	/**
	 * 学生姓名
	 */
	private String username;
	/**
	 * 监护人手机号
	 */
	private String userPhone;
	private boolean tagged;
	private ChargeClass feeClass;
	private long createTime;
	private String bno;
	private String bnoId;
	/**
	 * NOT_PAY/SUCCESS/OVERTIME
	 */
	private String orderStatus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public boolean getTagged() {
		return tagged;
	}

	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	public ChargeClass getFeeClass() {
		return feeClass;
	}

	public void setFeeClass(ChargeClass feeClass) {
		this.feeClass = feeClass;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getBno() {
		return bno;
	}

	public void setBno(String bno) {
		this.bno = bno;
	}

	public String getBnoId() {
		return bnoId;
	}

	public void setBnoId(String bnoId) {
		this.bnoId = bnoId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
