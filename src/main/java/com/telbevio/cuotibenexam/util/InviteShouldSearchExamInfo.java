/*
 * Describes one invite exam found for a parent and pupil: subject, knowledge point, topic type,
 * error analysis, importance, counts, time and status. toString turns it into a debug string and
 * onAddToDatabase into a database row.
 */
package com.telbevio.cuotibenexam.util;

import android.content.ContentValues;

import com.pridevio.common.BaseInfo;

public class InviteShouldSearchExamInfo extends BaseInfo{
	
	/**
	 * 邀请方家长信息
	 * */
	public String parentName;
	
	/**
	 * 邀请方家长学生信息
	 * */
	public String pupilName;
	
	/**
	 * 执行考试的key信息
	 * */
	public String inviteExamKey;
	
	public String presentCount;
	
	/**
	 * 邀请考试的学科
	 * */
	public String inviteExamSubject;
	
	/**
	 * 邀请考试的题目类型
	 * */
	public String inviteTopicType;
	
	/**
	 * 邀请考试的错误分析
	 * */
	public String inviteErrorAnalyse;
	
	
	/**
	 * 邀请考试的重要性
	 * */
	public String inviteImportance;
	
	/**
	 * Written to the inviteExamKnowledge column and placed in toString directly before
	 * inviteTopicType.
	 */
	public String inviteExamKnowledge;
	
	/**
	 * 邀请考试的错题数量
	 * */
	public String inviteErrorCount;
	
	/**
	 * 邀请考试的题目数量
	 * */
	public String inviteTestCount;
	
	/**
	 * 当前时间
	 * */
	public long currentTime;
	
	/**
	 * 当前日子的日期
	 * */
	public String currentTimeDate;
	
	/**
	 * 是否已考试
	 * */
	public String isExamed;
	
	/**
	 * 考试类型
	 * */
	public String examType;
	
	
	@Override
	public String toString() {
		
		// inviteExamKnowledge, inviteTopicType and inviteErrorAnalyse run together with no
		// underscore between them; presentCount appears here but is not written by
		// onAddToDatabase.
		String s  = parentName+"_"+pupilName+"_"+inviteExamKey+"_"+presentCount+"_"+inviteExamSubject+"_"+inviteExamKnowledge+inviteTopicType+inviteErrorAnalyse+"_"+inviteImportance+"_"+inviteErrorCount+"_"+inviteTestCount+"_#";
		return s;
	}
	
	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put("parentName", parentName);
		values.put("pupilName", pupilName);
		values.put("inviteExamKey", inviteExamKey);
		values.put("inviteExamSubject", inviteExamSubject);
		values.put("inviteExamKnowledge", inviteExamKnowledge);
		values.put("inviteTopicType", inviteTopicType);
		values.put("inviteErrorAnalyse",inviteErrorAnalyse);
		values.put("inviteImportance",inviteImportance);
		values.put("inviteErrorCount",inviteErrorCount);
		values.put("inviteTestCount",inviteTestCount);
		values.put("inviteTopicType", inviteTopicType);
		values.put("currentTime", currentTime);
		values.put("isExamed", isExamed);
		values.put("examType", examType);
		// currentTimeDate is stored under the examTimeDate column, the same column name ExamInfo
		// uses for its exam date.
		values.put("examTimeDate", currentTimeDate);
		
	}

}
