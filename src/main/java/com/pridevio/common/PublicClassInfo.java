package com.pridevio.common;

import java.io.Serializable;
import java.util.List;

/**
 * 公开课 (fastjson 解析).
 */
public class PublicClassInfo implements Serializable {
	public int id;
	public String name;
	/**
	 * 封面文件 id
	 */
	public int cover;
	public int schoolId;
	public String schoolName;
	/**
	 * 描述
	 */
	public String dspt;
	public String tel;
	public String address;
	public int createUserId;
	/**
	 * 广告 id
	 */
	public int advId;
	public int studentNum;
	/**
	 * 微课 id, 逗号隔开
	 */
	public String courseIds;
	public boolean isJoinIn;
	public List<MicroCourseInfo> courseInfos;
}
