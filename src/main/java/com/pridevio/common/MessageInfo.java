/*
 * Cloud-classroom message record between a sender and a receiver, each with a type, id, name and
 * avatar URL, plus course, class, content and send time. Only toString adds behavior.
 */
package com.pridevio.common;

/**
 * 云课堂 留言
 */
public class MessageInfo extends BaseInfo {
	public int courseId;//课程Id
	/**
	 * 消息Id
	 */
	public int messageId;
	/**
	 * 教室Id
	 */
	public int classId;
	/**
	 * 发送者类型-教师/学生/家长
	 */
	public String senderType;
	/**
	 * 发送者头像
	 */
	public String senderHeaderUrl;
	/**
	 * 发送者名称
	 */
	public String senderName;
	/**
	 * 发送者Id
	 */
	public int senderId;
	/**
	 * 接受者类型
	 */
	public String receiverType;
	/**
	 * 接受者头像
	 */
	public String receiverHeaderUrl;
	/**
	 * 接受者名称
	 */
	public String receiverName;
	/**
	 * 接受者Id
	 */
	public int receiverId;
	/**
	 * 消息内容
	 */
	public String content;
	/**
	 * 发送时间
	 */
	public long sendTime;

	@Override
	public String toString() {
		// Lists every field in declaration order. String fields are wrapped in single quotes, so a
		// null string prints as 'null' and an empty one as ''.
		return "MessageInfo{" +
				"courseId=" + courseId +
				", messageId=" + messageId +
				", classId=" + classId +
				", senderType='" + senderType + '\'' +
				", senderHeaderUrl='" + senderHeaderUrl + '\'' +
				", senderName='" + senderName + '\'' +
				", senderId=" + senderId +
				", receiverType='" + receiverType + '\'' +
				", receiverHeaderUrl='" + receiverHeaderUrl + '\'' +
				", receiverName='" + receiverName + '\'' +
				", receiverId=" + receiverId +
				", content='" + content + '\'' +
				", sendTime=" + sendTime +
				'}';
	}
}
