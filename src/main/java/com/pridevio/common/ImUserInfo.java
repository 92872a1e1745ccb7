/*
 * Plain public-field holder for one chat user's profile: id, type, names, account, school, grade
 * and avatar URL.
 */
package com.pridevio.common;

public class ImUserInfo extends BaseInfo {
	public int userId;
	public String gender;
	public String userName;
	public String headerUrl;
	public String userType;
	public String school;
	public String account;
	public String grade;
	public String realName;
}
