package com.pridevio.common;

/**
 * 课程学生列表中的一项.
 */
public class StudentItem {
	public UserInfo user;

	public StudentItem(UserInfo user) {
		this.user = user;
	}
}
