/*
 * Holds one friend request: requester and target IM user data, a message, the creation time, and a
 * status string whose known values are the three STATUS_ constants.
 */
package com.pridevio.common;

public class FriendRequstInfo extends BaseInfo {
	public String headerPic;
	public int userId;
	public String pupilUsername;
	public long createTime;
	public String status;
	public static final String STATUS_PENDING="PENDING";
	public static final String STATUS_REJECT="REJECT";
	public static final String STATUS_PASS="PASS";
	public ImUserInfo imUserInfo;
	public ImUserInfo fImUserInfo;
	public int messageId;
	public String message;
	public String imUserType;
}
