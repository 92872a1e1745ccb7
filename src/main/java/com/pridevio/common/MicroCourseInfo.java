/*
 * Micro course record: author, title, description, price, linked topic and question ids, and
 * video, cover and picture references held as strings (videoIds is comma-separated). isDraft and
 * isSynchronized are 0/1 int flags that default to 0, so a new instance counts as non-draft and
 * unsynced until they are set. Only toString adds behavior.
 */
package com.pridevio.common;

/**
 * 微课
 */
public class MicroCourseInfo extends BaseInfo {
	/**
	 * 微课id
	 */
	public int courseId;
	/**
	 * 微课编号
	 */
	public String courseCode;
	/**
	 * 用户id
	 */
	public int userId;

	public int userType;
	/**
	 * 头像Id
	 */
	public int headUrlId;
	/**
	 * 名字
	 */
	public String username;
	/**
	 * 头像 original地址
	 */
	public String userHeader;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 描述
	 */
	public String description;
	/**
	 * 问题Ids
	 */
	public String questionIds;
	/**
	 * 系统题号
	 */
	public int topicId;
	/**
	 * 微课封面Id
	 */
	public String coverId;
	/**
	 * 科目code
	 */
	public String subjectName;
	/**
	 * 知识点code
	 */
	public String knowledgePoint;
	/**
	 * 视频Ids，多个用逗号隔开
	 */
	public String videoIds;
	/**
	 * 价格
	 */
	public double price;
	/**
	 * 微课题目图片 ids
	 */
	public String topicPictureNames;
	/**
	 * 微课视频路径 ids
	 */
	public String videoPaths;

	/**
	 * 微课封面路径 ids
	 */
	public String coverPicturePath;

	/**
	 *  是否为草稿 0 不是 1 是
	 */
	public int isDraft = 0;
	/**
	 * 上传id
	 */
	public String uploadId;
	/**
	 * 创建时间
	 */
	public long createTime;
	/**
	 * 接收者Id数组
	 */
	public String receiverIds;
	public int numberOfVotes;
	/**
	 * 视频时长
	 */
	public int videoDuration;
	/**
	 * Held as a String, unlike the int score field below, so the two can't be compared or summed
	 * without parsing.
	 */
	public String totalScore;

	/**
	 * 0 : 未同步    1已同步
	 */
	public int isSynchronized = 0;


	public String sendUserName;
	public String sendUserSchool;

	/**
	 * 分数
	 */
	public int score;

	@Override
	public String toString() {
		// Prints every field except userType, numberOfVotes, videoDuration and totalScore. price
		// goes through double concatenation, so 9.9 prints as 9.9 and 10 prints as 10.0.
		return "MicroCourseInfo{" +
				"courseId=" + courseId +
				", courseCode='" + courseCode + '\'' +
				", userId=" + userId +
				", headUrlId=" + headUrlId +
				", username='" + username + '\'' +
				", userHeader='" + userHeader + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", questionIds='" + questionIds + '\'' +
				", topicId=" + topicId +
				", coverId='" + coverId + '\'' +
				", subjectName='" + subjectName + '\'' +
				", knowledgePoint='" + knowledgePoint + '\'' +
				", videoIds='" + videoIds + '\'' +
				", price=" + price +
				", topicPictureNames='" + topicPictureNames + '\'' +
				", videoPaths='" + videoPaths + '\'' +
				", coverPicturePath='" + coverPicturePath + '\'' +
				", isDraft=" + isDraft +
				", uploadId='" + uploadId + '\'' +
				", createTime=" + createTime +
				", receiverIds='" + receiverIds + '\'' +
				", isSynchronized=" + isSynchronized +
				", sendUserName='" + sendUserName + '\'' +
				", sendUserSchool='" + sendUserSchool + '\'' +
				", score=" + score +
				'}';
	}
}
