/*
 * School homepage record: name, id, phone, address, introduction, cover, video, and picture or
 * video ids or URLs joined by commas.
 */
package com.pridevio.common;

/**
 * 学校主页信息
 */
public class SchoolHomePageInfo extends BaseInfo {
	/**
	 * 学校名称
	 */
	public String name;
	/**
	 * id
	 */
	public int schoolId;
	/**
	 * 电话号码
	 */
	public String phoneNumber;
	/**
	 * 简介
	 */
	public String introductions;
	/**
	 * 介绍图片、视频urls 逗号分隔
	 */
	public String imageIdsOrUrls;
	public String imagePaths;
	/**
	 * 封面
	 */
	public int cover;
	/**
	 * 视频
	 */
	public String video;

	public String address;
	@Override
	public String toString() {
		// Quotes schoolId and cover even though both are ints, and leaves out imagePaths.
		return "SchoolHomePageInfo{" +
				"name='" + name + '\'' +
				", schoolId='" + schoolId + '\'' +
				", address='" + address + '\'' +
				", phoneNumber='" + phoneNumber + '\'' +
				", cover='" + cover + '\'' +
				", video='" + video + '\'' +
				", introductions='" + introductions + '\'' +
				", imageIdsOrUrls='" + imageIdsOrUrls + '\'' +
				'}';
	}
}
