/*
 * Carries a CreateTopicInfo in a custom attachment of type 6. packData writes its fields to JSON,
 * and parseData reads the same keys back into the existing object, or a new one if none is held.
 * The object comes either from the constructor or from parseData. packData and getKnowledge both
 * dereference it, so one of those must have supplied it first.
 */
package com.vallavo.session.extension;

import com.pridevio.log.Logger;
import com.pridevio.common.CreateTopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAttachment extends CustomAttachment
{
	/**
	 * Public and mutable; any caller can swap the info that packData will serialize.
	 */
	public CreateTopicInfo mTopicInfo;

	public TopicAttachment()
	{
		super(6);
	}
	
	public TopicAttachment(CreateTopicInfo topicInfo)
	{
		// Delegating to the no-argument constructor keeps the type code 6 in one place.
		this();
		this.mTopicInfo = topicInfo;
	}

	@Override
	protected JSONObject packData()
	{
		// If a put throws, the exception is printed and the partly built object is returned.
		JSONObject data = new JSONObject();
		try
		{
			Logger.debug("------------mTopicInfo.id = " + mTopicInfo.id);
			data.put("id", mTopicInfo.id);
			data.put("topicUrl", mTopicInfo.mTopUrlKey);
			data.put("answerUrl", mTopicInfo.mAnswerUrlKey);
			data.put("textAnswer", mTopicInfo.mTextAnswer);
			data.put("topicType", mTopicInfo.mTopicType);
			data.put("knowledgePoint", mTopicInfo.mKnowledgePoint);
			data.put("faultAnilysis", mTopicInfo.mFaultAnilysis);
		
			data.put("importance", mTopicInfo.mImportance);
			data.put("errorNum", mTopicInfo.mErrorNum);
			data.put("summarize", mTopicInfo.mSummarize);
			data.put("subjectType", mTopicInfo.mSubjectType);
			data.put("topicCategory", mTopicInfo.mTopicCategory);
			data.put("topicSource", mTopicInfo.topicSource);
			data.put("voiceMsgTime", mTopicInfo.mVoiceMsgTime);
			data.put("voiceMsgUrl", mTopicInfo.mVoiceMsgUrl);
			data.put("topicTag", mTopicInfo.topicTag);
			data.put("isLearn", mTopicInfo.isLearn);
			// The same key "createTime" is read back into mCreateTime, so a round trip keeps the
			// time.
			data.put("createTime", mTopicInfo.mCreateTime);
			data.put("userId", mTopicInfo.pupilId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void parseData(JSONObject data)
	{
		// An existing mTopicInfo is overwritten in place rather than replaced.
		if(mTopicInfo == null)
			mTopicInfo = new CreateTopicInfo();
		
		// optString/optInt/optLong give "", 0 or 0 for missing keys, so parsed fields are never
		// null here, unlike the JSON-null checks used in QuitQuestionAttachment.
		mTopicInfo.id = data.optLong("id");
		mTopicInfo.mTopUrlKey = data.optString("topicUrl");
		mTopicInfo.mAnswerUrlKey = data.optString("answerUrl");
		mTopicInfo.mTextAnswer = data.optString("textAnswer");
		mTopicInfo.mTopicType = data.optString("topicType");
		mTopicInfo.mKnowledgePoint = data.optString("knowledgePoint");
		mTopicInfo.mFaultAnilysis = data.optString("faultAnilysis");
		
		mTopicInfo.mImportance = data.optString("importance");
		mTopicInfo.mErrorNum = data.optInt("errorNum");
		mTopicInfo.mSummarize = data.optString("summarize");
		mTopicInfo.mSubjectType = data.optString("subjectType");
		mTopicInfo.mTopicCategory = data.optString("topicCategory");
		mTopicInfo.topicSource = data.optString("topicSource");
		mTopicInfo.mVoiceMsgTime = data.optString("voiceMsgTime");
		mTopicInfo.mVoiceMsgUrl = data.optString("voiceMsgUrl");
		mTopicInfo.topicTag = data.optString("topicTag");
		mTopicInfo.isLearn = data.optInt("isLearn");
		mTopicInfo.mCreateTime = data.optLong("createTime");
		mTopicInfo.pupilId = data.optInt("userId");
	}
	
	public CreateTopicInfo getTopicInfo()
	{
		return mTopicInfo;
	}
	
	/**
	 * Fails with a null dereference if no topic info has been set or parsed.
	 */
	public String getKnowledge()
	{
		return mTopicInfo.mKnowledgePoint;
	}
}
