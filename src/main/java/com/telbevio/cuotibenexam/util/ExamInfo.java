/*
 * Carries one exam record: who took part, its type and status, scores and question counts for the
 * self, invite and should variants, and invite-exam analysis fields. toString gives it as a debug
 * string and onAddToDatabase as a database row. ExamInfoUploadTask sends its fields to the server.
 */
package com.telbevio.cuotibenexam.util;

import android.content.ContentValues;

import com.pridevio.common.BaseInfo;

/**
 * 
 * 考试信息
 * 
 * */
public class ExamInfo extends BaseInfo{
	
	public String mexamKey;
	
	/**
	 * 考试类型
	 * */
	public String mexamType; 
	
	/**
	 * 考试状态，是未考试还是已考过之类的
	 * */
	public String mexamStatus; 
	
	/**
	 * 家长信息
	 * */
	public String mexamParent;
	
	
	/**
	 * 学生信息
	 * */
	public String mexamPupil; 
	
	/**
	 * 考试时间
	 * */
	public long mexamTime;
	
	
	/**
	 * Stored under the column topicStartTime and uploaded under the key mTopicStartTime.
	 */
	public long mTopicStartTime;
	
	
	public long mTopicStopTime;
	
	
	/**
	 * 考试日期
	 * */
	public String mexamTimeDate; 
	
	
	/**
	 * 自述考试分数
	 * */
	public int mselfExamScore;
	
	
	/**
	 * 邀请考试分数
	 * */
	public int minviteExamScore;
	
	/**
	 * 应试考试分数
	 * */
	public int mshouldExamScore;
	
	
	/**
	 * 自述考试题目数量
	 * */
	public int mselfExamcount;
	
	
	/**
	 * 邀请考试题目数量
	 * */
	public int minviteExamcount;
	
	
	/**
	 * 应试考试题目数量
	 * */
	public int mshouldExamcount;
	
	
	/**
	 * 考试学科
	 * */
	public String msubjectType;
	
	
	/**
	 * Written to the presentCount column and uploaded under the same key.
	 */
	public String presentCount;
	
	
	/**
	 * 邀请考试知识点
	 * */
	public String inviteExamKnowledge;
	
	
	/**
	 * 邀请考试题目类型
	 * */
	public String inviteTopicType;
	
	
	/**
	 * 邀请考试错误分析
	 * */
	public String inviteErrorAnalyse;
	
	
	/**
	 * 邀请考试知识点的重要性
	 * */
	public String inviteImportance;
	
	
	/**
	 *  错题数量
	 * */
	public String inviteErrorCount;
	
	
	/**
	 *  作答题目数量
	 * */
	public int inviteTopicCount;
	
	/**
	 *  是否已确认
	 * */
	public String isConfirm;
	
	
	/**
	 * 邀请考试题目种类，如历史等
	 * */
	public String inviteTopicCategory;
	
	
	 public ExamInfo(){
		 
	 }
	
	public ExamInfo(BaseInfo bi) {
		super(bi);
	}
	
	 @Override
	 public String toString() {
	       
	        // mexamTime, msubjectType and mexamTimeDate are joined with no separator between them,
	        // e.g. time 100, subject X and date D give 100XD before the closing _#.
	        String s = mexamKey+"_"+mexamType+"_"+mexamStatus+"_"+mexamParent+"_"+mexamPupil+"_"+mexamTime+msubjectType+mexamTimeDate+"_#";
	        return s;
	    }
	 
	 @Override
	 public void onAddToDatabase(ContentValues cv) {
		 // Superclass columns are written first; the column names that follow drop the m prefix,
		 // so mTopicStartTime becomes topicStartTime.
		 super.onAddToDatabase(cv);
		 cv.put("examKey", mexamKey);
		 cv.put("examType",mexamType);
		 cv.put("examStatus",mexamStatus);
		 cv.put("examParent",mexamParent);
		 cv.put("examPupil",mexamPupil);
		 cv.put("examTime",mexamTime);
		 cv.put("examTimeDate",mexamTimeDate);
		 cv.put("selfExamScore",mselfExamScore);
		 cv.put("inviteExamScore",minviteExamScore);
		 cv.put("shouldExamScore",mshouldExamScore);
		 cv.put("selfExamcount",mselfExamcount);
		 cv.put("inviteExamcount",minviteExamcount);	
		 cv.put("shouldExamcount",mshouldExamcount);
		 cv.put("subjectType", msubjectType);				
		 cv.put("presentCount", presentCount);
		 
		 cv.put("inviteExamKnowledge", inviteExamKnowledge);
		 cv.put("inviteTopicType", inviteTopicType);
		 cv.put("inviteErrorAnalyse",inviteErrorAnalyse);
		 cv.put("inviteImportance",inviteImportance);
		 cv.put("inviteErrorCount",inviteErrorCount);
		 cv.put("inviteTopicCount",inviteTopicCount);
		 cv.put("isConfirm",isConfirm);
		 cv.put("topicStartTime",mTopicStartTime);
		 cv.put("topicStopTime",mTopicStopTime);
		 cv.put("inviteTopicCategory",inviteTopicCategory);
	 }

}
