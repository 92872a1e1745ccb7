/*
 * Turns a received JSON payload into a CreateTopicInfo for a question being handed back, plus a
 * tip message, and never builds a payload of its own, since packData returns null. parseData hands
 * the object to parseAnswerDetailData, which copies each field with a JSON-null-aware default. It
 * then joins the repeatQuestionIds array through getRepeatQuestionIds into a comma-separated id
 * list, and fills a nested MicroCourseInfo when courseEntity is present. tipMsg is written as a
 * side effect of that parse, so both getters return null until parseData has run with a payload.
 */
package com.vallavo.session.extension;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitQuestionAttachment extends CustomAttachment
{

	/**
	 * Stays null until parseData receives a payload; it is replaced on each parse rather than
	 * merged.
	 */
	private CreateTopicInfo topicInfo;

	private String tipMsg;

	/**
	 * Package-private, so only code in this package can create it; 12 is the type code handed to
	 * CustomAttachment.
	 */
	QuitQuestionAttachment()
	{
		super(12);
	}

	public CreateTopicInfo getTopicInfo()
	{
		return topicInfo;
	}

	public String getTipMsg()
	{
		return tipMsg;
	}

	@Override
	protected JSONObject packData()
	{

		return null;
	}

	@Override
	protected void parseData(JSONObject data)
	{
		Logger.debug("-------data.toString() = " + data.toString());

		if (data != null)
			topicInfo = parseAnswerDetailData(data);
	}

	private CreateTopicInfo parseAnswerDetailData(JSONObject data)
	{
		CreateTopicInfo info = null;
		info = new CreateTopicInfo();
		// Absent or JSON-null "msg" falls back to a fixed default text, so after a parse tipMsg is
		// never null.
		tipMsg = data.isNull("msg") ? "求讲错题" : data.optString("msg");
		info.id = data.isNull("id") ? 0 : data.optInt("id");
		info.mTopUrlKey = data.isNull("topicUrl") ? null : data.optString("topicUrl");
		info.mAnswerUrlKey = data.isNull("answerUrl") ? null : data.optString("answerUrl");
		info.mTextAnswer = data.isNull("textAnswer") ? null : data.optString("textAnswer");
		info.mTopicType = data.isNull("topicType") ? null : data.optString("topicType");
		info.mKnowledgePoint = data.isNull("knowledgePoint") ? null : data.optString("knowledgePoint");
		info.mFaultAnilysis = data.isNull("faultAnilysis") ? null : data.optString("faultAnilysis");
		info.mImportance = data.isNull("importance") ? null : data.optString("importance");
		info.mErrorNum = data.isNull("errorNum") ? 0 : data.optInt("errorNum");
		info.mSummarize = data.isNull("surmmarize") ? null : data.optString("surmmarize");
		info.mSubjectType = data.isNull("subjectType") ? null : data.optString("subjectType");
		info.mVoiceMsgUrl = data.isNull("voiceMsgUrl") ? null : data.optString("voiceMsgUrl");
		info.mVoiceMsgTime = data.isNull("voiceMsgTime") ? null : data.optString("voiceMsgTime");
		info.topicTag = data.isNull("topicTag") ? null : data.optString("topicTag");
		info.similarTopicCount = data.isNull("similarTopicCount") ? 0 : data.optInt("similarTopicCount");
		info.mCreateTime = data.isNull("createTimeForAnswer") ? 0 : data.optLong("createTimeForAnswer");
		info.answeringTime = data.isNull("answeringTime") ? 0 : data.optLong("answeringTime");
		info.answeredTime = data.isNull("answeredTime") ? 0 : data.optLong("answeredTime");

		// -1 marks a missing parentId or questionId, which the id-list logic below treats as "no
		// id" because it tests for values above zero.
		info.oriQuestionId = data.isNull("parentId") ? -1 : data.optInt("parentId");
		info.questionId = data.isNull("questionId") ? -1 : data.optInt("questionId");

		info.complaint = data.isNull("complaint") ? null : data.optString("complaint");
		info.message = data.isNull("message") ? null : data.optString("message");
		info.messageFileId = data.isNull("messageFileId") ? 0 : data.optInt("messageFileId");
		info.estimatedTimes = data.isNull("estimatedTimes") ? null : data.optString("estimatedTimes");
		info.repeatFlag = data.isNull("repeatFlag") ? false : data.optBoolean("repeatFlag");

		// The list is built from the original question id followed by the returned ids. For
		// example, parentId absent, questionId 7 and repeatQuestionIds [3,5] give oriQuestionId 7
		// and the result "7,3,5". With an empty array the result is "7", and if both ids are
		// missing it is "-1".
		JSONArray array = data.optJSONArray("repeatQuestionIds");//退题列表
		String ids = getRepeatQuestionIds(array);
		// Without a positive parentId, the question's own id stands in as the origin.
		if(info.oriQuestionId <= 0)
			info.oriQuestionId = info.questionId;
		if (!TextUtils.isEmpty(ids))
		{
			if(info.oriQuestionId > 0)
				info.repeatQuestionIds = info.oriQuestionId + "," + ids;
			else
				info.repeatQuestionIds = ids;
		}else{
			info.repeatQuestionIds = String.valueOf(info.oriQuestionId);//开始出题的id不能删
		}

		info.answerId = data.isNull("answerId") ? 0 : data.optInt("answerId");
		JSONObject courseEntity = data.isNull("courseEntity") ? null : data.optJSONObject("courseEntity");
		if (courseEntity != null)
		{
			MicroCourseInfo microCourseInfo = new MicroCourseInfo();
			microCourseInfo.courseId = courseEntity.isNull("id") ? -1 : courseEntity.optInt("id");
			microCourseInfo.createTime = courseEntity.isNull("createTime") ? 0 : courseEntity.optLong("createTime");
			microCourseInfo.userId = courseEntity.isNull("userId") ? -1 : courseEntity.optInt("userId");
			microCourseInfo.title = courseEntity.isNull("title") ? "" : courseEntity.optString("title");
			microCourseInfo.description = courseEntity.isNull("description") ? "" : courseEntity.optString("description");
			microCourseInfo.questionIds = courseEntity.isNull("questionIds") ? "" : courseEntity.optString("questionIds");
			microCourseInfo.coverId = courseEntity.isNull("coverId") ? "" : courseEntity.optString("coverId");
			microCourseInfo.subjectName = courseEntity.isNull("subjectName") ? "" : courseEntity.optString("subjectName");
			microCourseInfo.knowledgePoint = courseEntity.isNull("knowledgePoint") ? "" : courseEntity.optString("knowledgePoint");

			microCourseInfo.videoIds = courseEntity.isNull("newVideoIds") ? "" : courseEntity.optString("newVideoIds");
			// The double price is narrowed to float and may lose precision.
			microCourseInfo.price = (float) (courseEntity.isNull("price") ? 0.0 : courseEntity.optDouble("price"));
			microCourseInfo.courseCode = courseEntity.isNull("courseCode") ? "" : courseEntity.optString("courseCode");
			microCourseInfo.videoPaths = courseEntity.isNull("videoPaths") ? "" : courseEntity.optString("videoPaths");
			// The boolean flag is stored as 1 or 0; a missing value counts as 0.
			microCourseInfo.isDraft = courseEntity.isNull("isDraft") ? 0 : courseEntity.optBoolean("isDraft") ? 1 : 0;
			microCourseInfo.totalScore = courseEntity.isNull("totalScore") ? "0" : courseEntity.optString("totalScore");
			microCourseInfo.numberOfVotes = courseEntity.isNull("numberOfVotes") ? 0 : courseEntity.optInt("numberOfVotes");

			info.microCourseInfo = microCourseInfo;
		}

		return info;
	}

	/**
	 * Joins each element's string form with commas and strips the trailing comma, so ["3","5"]
	 * becomes "3,5". A null or empty array yields "".
	 */
	private String getRepeatQuestionIds(JSONArray array){
		String ids = "";
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				Logger.debug("---------array.optString = " + array.optString(i));
				ids = ids + array.optString(i) + ",";
			}
			if(ids.endsWith(",")){
				int endIndex = ids.length() - 1;
				ids = ids.substring(0, endIndex);
			}
		}
		return ids;
	}
}
