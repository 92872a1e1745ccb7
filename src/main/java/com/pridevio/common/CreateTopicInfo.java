package com.pridevio.common;

import android.content.ContentValues;

import java.util.List;

/**
 * 错题, 对应 topic 表 (id 即 _id 列); 也用作答疑 (提问/回答) 的题目.
 */
public class CreateTopicInfo extends BaseInfo {
	/**
	 * 题目图片的 key, 多张用逗号隔开
	 */
	public String mTopUrlKey;
	/**
	 * 答案图片的 key, 多张用逗号隔开
	 */
	public String mAnswerUrlKey;
	public String mTextAnswer;
	public String mTopicType;
	public String mKnowledgePoint;
	public String mFaultAnilysis;
	public String mImportance;
	public int mErrorNum;
	public String mSummarize;
	public String mSubjectType;
	/**
	 * "true"/"false"
	 */
	public String mNeedUpload;
	public long mCreateTime;
	public long mLastModify;
	/**
	 * singleOption/otherOption
	 */
	public String mTopicCategory;
	public int mTopicBitmapUploaded;
	public int mTopicBitmapUploaded1;
	public int mTopicBitmapUploaded2;
	public int mAnswerBitmapUploaded;
	public int mAnswerBitmapUploaded1;
	public int mAnswerBitmapUploaded2;
	public int mIsParentTopic;
	public int pupilId;
	public int isDraft;
	public String topicSource;
	public String mVoiceMsgTime;
	public String mVoiceMsgUrl;
	public int mVoiceFileUploaded;
	public String topicTag;
	/**
	 * 0 已学会
	 */
	public int isLearn;

	public int similarTopicCount;
	public List<StudyPlanInfoForNew> studyPlanInfos;
	public List<MicroCourseInfo> microCourses;

	// 答疑
	public int messageFileId;
	public int questionId;
	public int oriQuestionId;
	public int answerId;
	public int totalEvaluationValue;
	public String message;
	public String complaint;
	public String estimatedTimes;
	public String repeatQuestionIds;
	public long answeringTime;
	public long answeredTime;
	public MicroCourseInfo microCourseInfo;
	public boolean repeatFlag;
	public boolean isAutoMatch;

	@Override
	public void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		if (id != -1)
			values.put(DatabaseContract.TopicTable.idColumn, id);
		values.put(DatabaseContract.TopicTable.topicUrlColumn, mTopUrlKey);
		values.put(DatabaseContract.TopicTable.answerUrlColumn, mAnswerUrlKey);
		values.put(DatabaseContract.TopicTable.textAnswerColumn, mTextAnswer);
		values.put(DatabaseContract.TopicTable.topicTypeColumn, mTopicType);
		values.put(DatabaseContract.TopicTable.knowledgePointColumn, mKnowledgePoint);
		values.put(DatabaseContract.TopicTable.faultAnilysisColumn, mFaultAnilysis);
		values.put(DatabaseContract.TopicTable.importanceColumn, mImportance);
		values.put(DatabaseContract.TopicTable.errorNumColumn, mErrorNum);
		values.put(DatabaseContract.TopicTable.summarizeColumn, mSummarize);
		values.put(DatabaseContract.TopicTable.subjectTypeColumn, mSubjectType);
		values.put(DatabaseContract.TopicTable.needUploadColumn, mNeedUpload);
		values.put(DatabaseContract.TopicTable.createTimeColumn, mCreateTime);
		values.put(DatabaseContract.TopicTable.lastModifyColumn, mLastModify);
		values.put(DatabaseContract.TopicTable.topicCategoryColumn, mTopicCategory);
		values.put(DatabaseContract.TopicTable.topicUploadedColumn, mTopicBitmapUploaded);
		values.put(DatabaseContract.TopicTable.topicUploaded1Column, mTopicBitmapUploaded1);
		values.put(DatabaseContract.TopicTable.topicUploaded2Column, mTopicBitmapUploaded2);
		values.put(DatabaseContract.TopicTable.answerUploadedColumn, mAnswerBitmapUploaded);
		values.put(DatabaseContract.TopicTable.answerUploaded1Column, mAnswerBitmapUploaded1);
		values.put(DatabaseContract.TopicTable.answerUploaded2Column, mAnswerBitmapUploaded2);
		values.put(DatabaseContract.TopicTable.isParentTopicColumn, mIsParentTopic);
		values.put(DatabaseContract.TopicTable.pupilIdColumn, pupilId);
		values.put(DatabaseContract.TopicTable.isDraftColumn, isDraft);
		values.put(DatabaseContract.TopicTable.topicSourceColumn, topicSource);
		values.put(DatabaseContract.TopicTable.voiceMsgTimeColumn, mVoiceMsgTime);
		values.put(DatabaseContract.TopicTable.voiceMsgUrlColumn, mVoiceMsgUrl);
		values.put(DatabaseContract.TopicTable.voiceFileUploadedColumn, mVoiceFileUploaded);
		values.put(DatabaseContract.TopicTable.topicTagColumn, topicTag);
		values.put(DatabaseContract.TopicTable.isLearnColumn, isLearn);
	}
}
