/*
 * Fetches the answer records for a set of question ids and turns each one into a CreateTopicInfo
 * appended to topics. run posts questionIds and, on flag 0, passes each object in the data array
 * to parseTopic. parseTopic copies the known fields with defaults and attaches a MicroCourseInfo
 * when the record carries a course entity. Success fires event 320 and failure 321, with
 * errorMessage set from msg when the server supplies it.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerMsgListRequest  extends BaseRequest {
	
	private String questionIds;
	private List<CreateTopicInfo> topics;
	/**
	 * Null until a failed response carries msg. Failures from an empty result or an exception
	 * leave it unchanged.
	 */
	private String errorMessage;
	public AnswerMsgListRequest(String questionIds) {
		super(AppConfig.SERVER + "/aq/findAll.json");
		this.questionIds = questionIds;
		// The list is created once here and run only appends to it, so calling run again on the
		// same request adds every topic a second time.
		topics = new ArrayList<CreateTopicInfo>();
	}

	public List<CreateTopicInfo> getTopics() {
		return topics;
	}
	public String getErrorMessage(){
		return errorMessage;
	}
	@Override
	public void run() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("questionIds", questionIds);
		try{
			Logger.debug("------ReqGetAnswerMsgList----------map = "+map.toString());
			String result = NetworkUtils.post(this, map);
			Logger.debug("------ReqGetAnswerMsgList----------result = "+result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				int flag = object.isNull("flag") ? 1: object.optInt("flag");
				if (flag == 0) {
					// optJSONArray returns null for a missing or non-array data, so such a
					// response still counts as success with no topics. Elements that are not
					// objects are skipped.
					JSONArray dataArray = object.optJSONArray("data");
					if(dataArray != null && dataArray.length() > 0){
						for(int i = 0; i < dataArray.length(); i++){
							JSONObject jsonObj = dataArray.optJSONObject(i);
							if(jsonObj != null){
								parseTopic(jsonObj);
							}
						}
					}
					dispatchEvent(320,this); // 成功
				}else{
					errorMessage = object.isNull("msg")? errorMessage:object.optString("msg");
					dispatchEvent(321,this); // 失败
				}
			}else{
				dispatchEvent(321,this);
			}
		}catch(Exception e){
			dispatchEvent(321,this);
			e.printStackTrace();
		}
	}
	
	/**
	 * Every field is checked with isNull first. Absent or null strings become null, counts and
	 * timestamps 0, and parentId, questionId and totalevaluationValue -1. optInt on a non-numeric
	 * value yields 0 rather than throwing.
	 */
	private void parseTopic(JSONObject jsonObj) {
		CreateTopicInfo topicInfo = new CreateTopicInfo();
		topicInfo.id = (jsonObj.isNull("id") ? null : jsonObj.optInt("id"));
		topicInfo.mTopUrlKey = (jsonObj.isNull("topicUrl") ? null: jsonObj.optString("topicUrl"));
		topicInfo.mAnswerUrlKey = (jsonObj.isNull("answerUrl") ? null: jsonObj.optString("answerUrl"));
		topicInfo.mTextAnswer = (jsonObj.isNull("textAnswer") ? null : jsonObj.optString("textAnswer"));
		topicInfo.mTopicType = (jsonObj.isNull("topicType") ? null : jsonObj.optString("topicType"));
		topicInfo.mKnowledgePoint = (jsonObj.isNull("knowledgePoint") ? null: jsonObj.optString("knowledgePoint"));
		topicInfo.mFaultAnilysis = (jsonObj.isNull("faultAnilysis") ? null: jsonObj.optString("faultAnilysis"));
		topicInfo.mImportance = (jsonObj.isNull("importance") ? null : jsonObj.optString("importance"));
		topicInfo.mErrorNum = (jsonObj.isNull("errorNum") ? 0 : jsonObj.optInt("errorNum"));
		topicInfo.mSummarize = (jsonObj.isNull("surmmarize") ? null : jsonObj.optString("surmmarize"));
		topicInfo.mSubjectType = (jsonObj.isNull("subjectType") ? null: jsonObj.optString("subjectType"));
		topicInfo.mVoiceMsgUrl = (jsonObj.isNull("voiceMsgUrl") ? null: jsonObj.optString("voiceMsgUrl"));
		topicInfo.mVoiceMsgTime = (jsonObj.isNull("voiceMsgTime") ? null: jsonObj.optString("voiceMsgTime"));
		topicInfo.topicTag = (jsonObj.isNull("topicTag") ? null : jsonObj.optString("topicTag"));
		topicInfo.similarTopicCount = (jsonObj.isNull("similarTopicCount") ?0 : jsonObj.optInt("similarTopicCount"));
		// The creation time comes from the createTimeForAnswer key, not from a createTime key.
		topicInfo.mCreateTime = (jsonObj.isNull("createTimeForAnswer") ? 0 : jsonObj.optLong("createTimeForAnswer"));
		topicInfo.answeringTime = (jsonObj.isNull("answeringTime") ? 0 : jsonObj.optLong("answeringTime"));
		topicInfo.answeredTime = (jsonObj.isNull("answeredTime") ? 0: jsonObj.optLong("answeredTime"));	
		topicInfo.oriQuestionId = (jsonObj.isNull("parentId") ? -1 : jsonObj.optInt("parentId"));
		topicInfo.questionId = (jsonObj.isNull("questionId") ? -1 : jsonObj.optInt("questionId"));
		topicInfo.complaint = jsonObj.isNull("complaint") ? null : jsonObj.optString("complaint");
		topicInfo.message = (jsonObj.isNull("message") ? null : jsonObj.optString("message"));
		topicInfo.messageFileId = (jsonObj.isNull("messageFileId") ? 0 : jsonObj.optInt("messageFileId"));
		topicInfo.estimatedTimes = (jsonObj.isNull("estimatedTimes") ? null : jsonObj.optString("estimatedTimes"));
		topicInfo.isAutoMatch  = (jsonObj.isNull("isAutoMatch") ? false : jsonObj.optBoolean("isAutoMatch"));
		topicInfo.answerId = (jsonObj.isNull("answerId") ? 0 : jsonObj.optInt("answerId"));
		topicInfo.totalEvaluationValue = (jsonObj.isNull("totalevaluationValue") ? -1 : jsonObj.optInt("totalevaluationValue"));
		// isNull is checked first, and optJSONObject also returns null for a non-object value, so
		// a course is attached only when courseEntity is a JSON object. Otherwise microCourseInfo
		// is left unset and the topic is still added.
		JSONObject courseEntityObj = jsonObj.isNull("courseEntity") ? null : jsonObj.optJSONObject("courseEntity");
		if(courseEntityObj != null){
			MicroCourseInfo microCourseInfo = new MicroCourseInfo();
			// Course defaults differ from the topic's: strings default to empty, ids to -1, and
			// totalScore is kept as text with "0" as its default.
			microCourseInfo.courseId = (courseEntityObj.isNull("id") ? -1 : courseEntityObj.optInt("id"));
			microCourseInfo.createTime = (courseEntityObj.isNull("createTime") ? 0: courseEntityObj.optLong("createTime"));
			microCourseInfo.userId  = (courseEntityObj.isNull("userId") ? -1 : courseEntityObj.optInt("userId"));
			microCourseInfo.title = (courseEntityObj.isNull("title") ? "" : courseEntityObj.optString("title"));
			microCourseInfo.description = (courseEntityObj.isNull("description") ? "" : courseEntityObj.optString("description"));		
			microCourseInfo.questionIds = (courseEntityObj.isNull("questionIds") ? "" : courseEntityObj.optString("questionIds"));
			microCourseInfo.coverId = (courseEntityObj.isNull("coverId") ? "" : courseEntityObj.optString("coverId"));
			microCourseInfo.subjectName = (courseEntityObj.isNull("subjectName") ?"" : courseEntityObj.optString("subjectName"));
			microCourseInfo.knowledgePoint = (courseEntityObj.isNull("knowledgePoint") ? "" : courseEntityObj.optString("knowledgePoint"));
			// videoIds is read from the newVideoIds key.
			microCourseInfo.videoIds = (courseEntityObj.isNull("newVideoIds") ? "" : courseEntityObj.optString("newVideoIds"));
			// price arrives as a double and is narrowed to float; it is 0 when null.
			microCourseInfo.price = (courseEntityObj.isNull("price") ? 0 : (float)courseEntityObj.optDouble("price"));
			microCourseInfo.courseCode = (courseEntityObj.isNull("courseCode") ? "" : courseEntityObj.optString("courseCode"));
			microCourseInfo.videoPaths = (courseEntityObj.isNull("videoPaths") ? "" : courseEntityObj.optString("videoPaths"));
			// The boolean isDraft is stored as 1 for true and 0 for false or null.
			microCourseInfo.isDraft = (courseEntityObj.isNull("isDraft") ? 0 : (courseEntityObj.optBoolean("isDraft") ? 1 : 0));
			microCourseInfo.username = (courseEntityObj.isNull("username") ? "" : courseEntityObj.optString("username"));
			microCourseInfo.totalScore = (courseEntityObj.isNull("totalScore") ? "0" :courseEntityObj.optString("totalScore"));
			microCourseInfo.numberOfVotes = (courseEntityObj.isNull("numberOfVotes") ? 0 :courseEntityObj.optInt("numberOfVotes"));
			topicInfo.microCourseInfo = microCourseInfo;
		}else{
			Logger.debug("-------------jsonObj == null");
		}
		// The topic is appended after the optional course step, so every object element of data
		// yields exactly one topic, in response order.
		topics.add(topicInfo);
	}
}
