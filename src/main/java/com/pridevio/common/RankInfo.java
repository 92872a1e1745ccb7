package com.pridevio.common;

/**
 * 学习时长排行中的一行.
 */
public class RankInfo {
	public int uid;
	/**
	 * 学习总时长 (秒)
	 */
	public long sumTime;
	public String pupilHeaderPic;
	public String pupilName;
	public int rank;
}
