/*
 * Downloads a pupil's wrong-answer topics for one subject, converts them into CreateTopicInfo
 * records and saves them through the application's session manager. run() wraps dataType, pupilId
 * and subjectType in a JSON string sent as the single "params" form field. On flag 0 it parses
 * each element of the "result" array with parseTopic, passes the collected list to saveTopics with
 * the stored Context, and reports 113. A nonzero flag copies "msg" into errorMsg and reports 114,
 * as do empty replies and exceptions. Entries whose topic URL has already appeared are dropped.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrongTopicRequest extends BaseRequest {
	/**
	 * Held only to hand to saveTopics.
	 */
	private Context context;
	private int pupilId;
	private String subjectType;
	private String errorMsg;

	public String getErrorMsg() {
		return errorMsg;
	}

	private List<CreateTopicInfo> topics;
	private List<String> topicUrls;

	public WrongTopicRequest(final Context context, int pupilId,
			String subjectType) {
		// The URL comes from AppConfig.getTopicUrl, keyed by TopicListRequest's class name rather
		// than this class's.
		super(AppConfig.getInstance().getTopicUrl(TopicListRequest.class.toString()));

		this.context = context;
		this.pupilId = pupilId;
		this.subjectType = subjectType;
		errorMsg = "获取错题失败";
	}

	@Override
	public void run() {
		JSONObject jsonObj = new JSONObject();
		HashMap<String, String> map = new HashMap<String, String>();
		try {

			jsonObj.put("dataType", "getTopics");
			jsonObj.put("pupilId", pupilId);
			jsonObj.put("subjectType", subjectType);
			// The server receives every parameter inside this one JSON-encoded field.
			map.put("params", jsonObj.toString());

			Logger.log("------ReqGetTopicList----------map = " + map.toString());
			String result = NetworkUtils.request(this, map);
			Logger.log("------ReqGetTopicList----------result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				int flag = jobj.isNull("flag") ? 1 : jobj.optInt("flag");
				if (flag == 0) {
					// getJSONArray throws when "result" is missing or not an array, which reports
					// 114, so the null check only guards the length test.
					JSONArray jarray = jobj.getJSONArray("result");
					if (jarray != null && jarray.length() > 0) {
						// Both lists are recreated on each run and sized to the row count.
						// topicUrls exists only to detect repeated URLs while parsing.
						topics = new ArrayList<CreateTopicInfo>(jarray.length());
						topicUrls = new ArrayList<String>(jarray.length());
						long startTime = System.currentTimeMillis();
						for (int i = 0, count = jarray.length(); i < count; i++) {
							// getJSONObject throws on a non-object element. That aborts the whole
							// batch before saveTopics and reports 114.
							this.parseTopic(jarray.getJSONObject(i));
						}
						// Saving happens only when the array had rows. An empty array reports 113
						// without saving, and topics keeps its previous value.
						ClientApplication.getInstance().getSessionManager()
								.saveTopics(context, topics);
						// Elapsed milliseconds for parsing and saving, used only in the log.
						long endTime = System.currentTimeMillis() - startTime;
						Logger.log("-----endTime = " + endTime);
					}
					this.notifyResult(113,
							this);
				} else {

					errorMsg = jobj.isNull("msg") ? errorMsg : jobj
							.optString("msg");
					this.notifyResult(114,
							this);
				}
			} else {
				this.notifyResult(114, this);
			}

		} catch (Exception e) {
			this.notifyResult(114, this);
			e.printStackTrace();
		}
	}

	/**
	 * 解析单个topic json对象
	 * 
	 * @param jobj
	 */
	private void parseTopic(JSONObject jobj) {
		CreateTopicInfo topicinfo = new CreateTopicInfo();
		topicinfo.id = jobj.isNull("id") ? -1 : jobj.optInt("id");
		topicinfo.mTopUrlKey = jobj.isNull("topicurl") ? "" : jobj
				.optString("topicurl");
		// The first record with a given URL wins and later ones are ignored. Entries with no
		// topicurl all share "", so only the first of them is kept.
		if (!topicUrls.contains(topicinfo.mTopUrlKey)) {
			topicinfo.mAnswerUrlKey = jobj.isNull("answerurl") ? "" : jobj
					.optString("answerurl");
			topicinfo.mSubjectType = jobj.isNull("subjecttype") ? "" : jobj
					.optString("subjecttype");
			topicinfo.mTextAnswer = jobj.isNull("textanswer") ? "" : jobj
					.optString("textanswer");
			topicinfo.mTopicType = jobj.isNull("topictype") ? "" : jobj
					.optString("topictype");
			topicinfo.mKnowledgePoint = jobj.isNull("knowledgepoint") ? ""
					: jobj.optString("knowledgepoint");
			topicinfo.mFaultAnilysis = jobj.isNull("faultanilysis") ? "" : jobj
					.optString("faultanilysis");
			topicinfo.mImportance = jobj.isNull("importance") ? "" : jobj
					.optString("importance");
			topicinfo.mErrorNum = jobj.isNull("errornum") ? 0 : jobj
					.optInt("errornum");
			topicinfo.mSummarize = jobj.isNull("surmmarize") ? "" : jobj
					.optString("surmmarize");
			topicinfo.mCreateTime = jobj.isNull("createTime") ? 0 : jobj
					.optLong("createTime");

			// 秒级时间戳转为毫秒
			if (topicinfo.mCreateTime / (1000l * 1000 * 1000 * 10) == 0) {
				topicinfo.mCreateTime *= 1000;
			}

			topicinfo.mLastModify = jobj.isNull("lastmodify") ? 0 : jobj
					.optLong("lastmodify");
			topicinfo.mIsParentTopic = jobj.isNull("isParentTopic") ? 0 : jobj
					.optInt("isParentTopic");
			topicinfo.mTopicCategory = jobj.isNull("topicCategory") ? "" : jobj
					.optString("topicCategory");
			topicinfo.pupilId = jobj.isNull("userid") ? -1 : jobj
					.optInt("userid");
			topicinfo.isDraft = jobj.isNull("isDraft") ? 0 : jobj
					.optInt("isDraft");
			topicinfo.topicSource = jobj.isNull("topicSource") ? "" : jobj
					.optString("topicSource");
			topicinfo.mVoiceMsgTime = jobj.isNull("voiceMsgTime") ? "" : jobj
					.optString("voiceMsgTime");
			topicinfo.mVoiceMsgUrl = jobj.isNull("voiceMsgUrl") ? "" : jobj
					.optString("voiceMsgUrl");
			topicinfo.isLearn = jobj.isNull("isLearn") ? 1 : jobj
					.optInt("isLearn");
			topicinfo.topicTag = jobj.isNull("topicTag") ? "" : jobj
					.optString("topicTag");
			topicinfo.mNeedUpload = "false"; // 同步获取到的，不需要再重新上传
			// 语音，高中图片不需要处理
			topicinfo.mVoiceFileUploaded = 0;

			topicinfo.mTopicBitmapUploaded = -1;
			topicinfo.mTopicBitmapUploaded1 = -1;
			topicinfo.mTopicBitmapUploaded2 = -1;

			topicinfo.mAnswerBitmapUploaded = -1;
			topicinfo.mAnswerBitmapUploaded1 = -1;
			topicinfo.mAnswerBitmapUploaded2 = -1;
			topics.add(topicinfo);
			// The URL is recorded only after the record is added, so the dedup check above only
			// sees entries already in topics.
			topicUrls.add(topicinfo.mTopUrlKey);
		}
	}

}
