/*
 * School record with id, name, address, phone, headmaster id and location fields.
 */
package com.pridevio.common;

import android.content.ContentValues;

/**
 * 学校
 */
public class SchoolInfo extends BaseInfo {
	/**
	 * 学校id
	 */
	public int schoolId;
	/**
	 * 学校名
	 */
	public String schoolName;
	/**
	 * 学校地址
	 */
	public String schoolAddress;
	/**
	 * 学校手机号
	 */
	public String phoneNumber;
	/**
	 * 校方负责人id
	 */
	public int headmasterId;

	public String province;
	public String city;
	public String district;
	public String school;
	public String stage;

	@Override
	public void onAddToDatabase(ContentValues values) {
		// Only province, city, district, school and stage are added after BaseInfo's values.
		// schoolId, schoolName, schoolAddress, phoneNumber and headmasterId never reach the
		// ContentValues from here.
		super.onAddToDatabase(values);
		values.put("province", province);
		values.put("city", city);
		values.put("district", district);
		values.put("school", school);
		values.put("stage", stage);
	}
}
