package com.pridevio.common;

/**
 * 扫码记录.
 */
public class ScanInfo {
	private int id;
	private String userName;
	private String imei;
	private String phoneNumber;
	private String scaner;

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getScaner() {
		return scaner;
	}

	public void setScaner(String scaner) {
		this.scaner = scaner;
	}
}
