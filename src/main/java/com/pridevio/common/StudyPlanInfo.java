/*
 * Study plan record kept entirely as strings, including times, ids and flags. onAddToDatabase
 * first lets BaseInfo fill the ContentValues and then adds this class's fields as columns.
 * toString prints a subset of the fields.
 */
package com.pridevio.common;

import android.content.ContentValues;
import android.util.Log;

/**
 * 学习计划
 */
public class StudyPlanInfo extends BaseInfo {
	public String studPlanId;
	public String studId;
	public String name;
	public String subjectCode;
	public String subjectName;
	public String teacherName;
	public String startTime;//开始时间
	public String endTime;//截止时间
	public String studyDesc;
	public String stuUploadFlag;
	public String projectId;
	public String courseId;
	public String courseName;
	public String videoId;
	public String videoName;
	public String videoExt;
	public String thumbnail;
	public String duration;
	public String fileNameName;
	public String fileSize;
	public String fileExt;
	public String filePath;
	public String createDate;
	public String attachmentPath;
	public String attachmentName;
	public String uploadTime;
	public String studCompetedTime;
	public String teacherComment;
	public String state;//状态
	public String modifyTime;
	public String isLooked;// 学生是否已经 点击查看学习报告
	public String studFeedBack;// 学生完成学习计划后发送上来的反馈
	
	@Override
	public void onAddToDatabase(ContentValues values) {
		// Logs at debug level on every call, so inserting many plans writes one log line per
		// record.
		Log.d("devlog","---StudyPlanInfo--onAddToDatabase-----");
		super.onAddToDatabase(values);
		// Several column keys differ from their field names: studPlanId goes to "studyPlanId",
		// studyDesc to "studDesc", stuUploadFlag to "studUploadFlag" and fileNameName to
		// "fileName". Renaming a field does not rename its column. state and modifyTime are never
		// written here.
		values.put("studyPlanId", studPlanId);
		values.put("studId", studId);
		values.put("name", name);
		values.put("subjectCode", subjectCode);
		values.put("subjectName", subjectName);
		values.put("teacherName", teacherName);
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("studDesc", studyDesc);
		values.put("studUploadFlag", stuUploadFlag);
		values.put("projectId", projectId);
		values.put("courseId", courseId);
		values.put("courseName", courseName);
		values.put("videoId", videoId);
		values.put("videoName", videoName);
		values.put("videoExt", videoExt);
		values.put("thumbnail", thumbnail);
		values.put("duration", duration);
		values.put("fileName", fileNameName);
		values.put("fileSize", fileSize);
		values.put("fileExt", fileExt);
		values.put("filePath", filePath);
		values.put("createDate", createDate);
		values.put("attachmentPath", attachmentPath);
		values.put("attachmentName", attachmentName);
		values.put("uploadTime", uploadTime);
		values.put("studFeedBack", studFeedBack);
		values.put("studCompetedTime", studCompetedTime);
		values.put("teacherComment", teacherComment);
		values.put("isLooked", isLooked);
	}

	@Override
	public String toString() {
		// Prints only part of the fields, leaving out subjectCode, projectId, the course,
		// attachment and upload fields, and isLooked. A null field prints as "null".
		return "studPlanId="+
		 studPlanId
		+" ,studId="+
		 studId
		+",name="+
		 name
		+",subjectName="+
		 subjectName
		+",startTime="+
		 startTime
		+",endTime="+
		 endTime
		+",studDesc="+
		 studyDesc
		+",videoId="+
		 videoId
		+",videoName="+
		 videoName
		+",teacherName="+
		 teacherName
		+",filePath="+
		 filePath
		+",fileNameName="+
		 fileNameName
		+",fileSize="+
		 fileSize
		+",modifyTime="+
		 modifyTime
		+",state="+
		 state
		+",studFeedBack="+
		 studFeedBack
		+",teacherComment="+
		 teacherComment
		+",studCompetedTime="+
		 studCompetedTime;
	}
}
