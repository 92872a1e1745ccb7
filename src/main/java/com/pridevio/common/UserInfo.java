package com.pridevio.common;

import android.content.ContentValues;

/**
 * 用户 (学生/家长), 对应 user 表; 登录用户为 loginStatus=1 的行.
 */
public class UserInfo extends BaseInfo {
	public int pupilId;
	public String pupilUsername;
	public String pupilPhoneNumber;
	public String pupilRealName;
	public String pupilPassword;
	public String pupilHeaderPic;
	public String region;
	public String school;
	public String grade;
	public String pupilClass;
	public String pupilNickName;
	public long pupilRegisterTime;
	public String signature;
	public String gender;
	public String qrCode;
	public String infoComplete;
	public String channelId;
	public String province;
	public String city;
	public String district;

	public int parentId;
	public String parentUsername;
	public String parentPhoneNumber;
	public String parentRealName;
	public String parentPassword;
	public String parentHeaderPic;
	public String parentNickName;
	public long parentRegisterTime;

	/**
	 * 1 学生, 2 家长
	 */
	public int userType;
	public String classCode;
	public int userBelongs;
	/**
	 * 1 为当前登录用户
	 */
	public int loginStatus;
	public String jjwUserId;

	// 以下不存数据库
	/**
	 * 云信账号 (accid)
	 */
	public String account;
	public String alias;
	public String imUserType;
	public int score;

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(DatabaseContract.UserTable.pupilIdColumn, pupilId);
		values.put(DatabaseContract.UserTable.pupilUsernameColumn, pupilUsername);
		values.put(DatabaseContract.UserTable.pupilPhoneNumberColumn, pupilPhoneNumber);
		values.put(DatabaseContract.UserTable.pupilNameColumn, pupilRealName);
		values.put(DatabaseContract.UserTable.pupilPasswordColumn, pupilPassword);
		values.put(DatabaseContract.UserTable.pupilHeaderPicColumn, pupilHeaderPic);
		values.put(DatabaseContract.UserTable.regionColumn, region);
		values.put(DatabaseContract.UserTable.schoolColumn, school);
		values.put(DatabaseContract.UserTable.gradeColumn, grade);
		values.put(DatabaseContract.UserTable.pupilClassColumn, pupilClass);
		values.put(DatabaseContract.UserTable.pupilNickNameColumn, pupilNickName);
		values.put(DatabaseContract.UserTable.pupilRegisterTimeColumn, pupilRegisterTime);
		values.put(DatabaseContract.UserTable.signatureColumn, signature);
		values.put(DatabaseContract.UserTable.genderColumn, gender);
		values.put(DatabaseContract.UserTable.qrCodeColumn, qrCode);
		values.put(DatabaseContract.UserTable.infoCompleteColumn, infoComplete);
		values.put(DatabaseContract.UserTable.channelIdColumn, channelId);
		values.put(DatabaseContract.UserTable.provinceColumn, province);
		values.put(DatabaseContract.UserTable.cityColumn, city);
		values.put(DatabaseContract.UserTable.districtColumn, district);
		values.put(DatabaseContract.UserTable.parentIdColumn, parentId);
		values.put(DatabaseContract.UserTable.parentUsernameColumn, parentUsername);
		values.put(DatabaseContract.UserTable.parentPhoneNumberColumn, parentPhoneNumber);
		values.put(DatabaseContract.UserTable.parentNameColumn, parentRealName);
		values.put(DatabaseContract.UserTable.parentPasswordColumn, parentPassword);
		values.put(DatabaseContract.UserTable.parentHeaderPicColumn, parentHeaderPic);
		values.put(DatabaseContract.UserTable.parentNickNameColumn, parentNickName);
		values.put(DatabaseContract.UserTable.parentRegisterTimeColumn, parentRegisterTime);
		values.put(DatabaseContract.UserTable.userTypeColumn2, userType);
		values.put(DatabaseContract.UserTable.classCodeColumn, classCode);
		values.put(DatabaseContract.UserTable.userBelongsColumn, userBelongs);
		values.put(DatabaseContract.UserTable.loginStatusColumn, loginStatus);
		values.put(DatabaseContract.UserTable.jjwUserIdColumn, jjwUserId);
	}
}
