/*
 * Fetches the questions a pupil has on one subject. run posts the pupil id and subject name. On a
 * flag of 0 it turns each object in the data array into a CreateTopicInfo through parseQuestion,
 * parsing any embedded course into a MicroCourseInfo, and then reports 310. A non-zero flag takes
 * the server's msg as errorMessage and reports 311, as do an empty reply and any exception.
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

/**
 * 查询学员的题目
 * 
 */
public class PupilQuestionsRequest extends BaseRequest {
	private int pupilId;
	private String subjectName;
	/**
	 * Created empty in the constructor and appended to by parseQuestion, so it is never null.
	 */
	private List<CreateTopicInfo> topics;
	/**
	 * Holds the built-in failure text until a failing reply supplies its own msg.
	 */
	private String errorMessage;

	public PupilQuestionsRequest(int pupilId, String subjectName) {
		super(AppConfig.SERVER + "/aq/pupil/findQuestions.json");
		this.pupilId = pupilId;
		this.subjectName = subjectName;
		errorMessage = "获取信息失败";
		topics = new ArrayList<CreateTopicInfo>();
	}
	
	public List<CreateTopicInfo> getTopics() {
		return topics;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pupilId", String.valueOf(pupilId));
		map.put("subjectName", subjectName);
		
		try {
			Logger.log("------ReqGetQuestions----------map = "+ map.toString());
			String result = NetworkUtils.request(this, map);
			Logger.log("------ReqGetQuestions----------result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);

				// A missing flag is treated as 1, so it takes the failure path.
				int flag = jsonObj.isNull("flag") ? 1 : jsonObj
						.optInt("flag");
				
				if (flag == 0) {
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					
					// An empty or absent data array still reports 310 with no topics, and
					// non-object entries are skipped.
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject topicObj = jsonArray.optJSONObject(i);
							if (topicObj != null) {
								parseQuestion(topicObj);
							}
						}
					}
					
					notifyResult(310, this);
				} else {
					// The server message replaces the default only when msg is present and not
					// null.
					errorMessage = jsonObj.isNull("msg") ? errorMessage
							: jsonObj.optString("msg");
					notifyResult(311, this);
				}
			} else {
				notifyResult(311, this);
			}
		} catch (Exception e) {
			notifyResult(311, this);
			e.printStackTrace();
		}

	}
	
	private void parseQuestion(JSONObject topicObj) {
		CreateTopicInfo topicInfo = new CreateTopicInfo();
		// Absent string fields stay null here. Counts default to 0, and questionId and the
		// evaluation value default to -1, so a missing value can be told apart from a real one.
		topicInfo.id = topicObj.isNull("id") ? null : topicObj
				.optInt("id");
		topicInfo.mTopUrlKey = topicObj.isNull("topicUrl") ? null
				: topicObj.optString("topicUrl");
		topicInfo.mAnswerUrlKey = topicObj.isNull("answerUrl") ? null
				: topicObj.optString("answerUrl");
		topicInfo.mTextAnswer = topicObj.isNull("textAnswer") ? null
				: topicObj.optString("textAnswer");
		topicInfo.mTopicType = topicObj.isNull("topicType") ? null
				: topicObj.optString("topicType");
		topicInfo.mKnowledgePoint = topicObj.isNull("knowledgePoint") ? null
				: topicObj.optString("knowledgePoint");
		topicInfo.mFaultAnilysis = topicObj.isNull("faultAnilysis") ? null
				: topicObj.optString("faultAnilysis");
		topicInfo.mImportance = topicObj.isNull("importance") ? null
				: topicObj.optString("importance");
		topicInfo.mErrorNum = topicObj.isNull("errorNum") ? 0 : topicObj
				.optInt("errorNum");
		topicInfo.mSummarize = topicObj.isNull("surmmarize") ? null
				: topicObj.optString("surmmarize");
		topicInfo.mSubjectType = topicObj.isNull("subjectType") ? null
				: topicObj.optString("subjectType");
		topicInfo.mVoiceMsgUrl = topicObj.isNull("voiceMsgUrl") ? null
				: topicObj.optString("voiceMsgUrl");
		topicInfo.mVoiceMsgTime = topicObj.isNull("voiceMsgTime") ? null
				: topicObj.optString("voiceMsgTime");
		topicInfo.topicTag = topicObj.isNull("topicTag") ? null : topicObj
				.optString("topicTag");
		topicInfo.similarTopicCount = topicObj
				.isNull("similarTopicCount") ? 0 : topicObj
				.optInt("similarTopicCount");

		topicInfo.mCreateTime = topicObj.isNull("createTimeForAnswer") ? 0
				: topicObj.optLong("createTimeForAnswer");
		topicInfo.answeringTime = topicObj.isNull("answeringTime") ? 0
				: topicObj.optLong("answeringTime");
		topicInfo.answeredTime = topicObj.isNull("answeredTime") ? 0
				: topicObj.optLong("answeredTime");
		topicInfo.questionId = topicObj.isNull("questionId") ? -1
				: topicObj.optInt("questionId");
		topicInfo.complaint = topicObj.isNull("complaint") ? null
				: topicObj.optString("complaint");
		topicInfo.message = topicObj.isNull("message") ? null
				: topicObj.optString("message");

		topicInfo.messageFileId = topicObj.isNull("messageFileId") ? 0
				: topicObj.optInt("messageFileId");

		topicInfo.estimatedTimes = topicObj.isNull("estimatedTimes") ? null
				: topicObj.optString("estimatedTimes");
		// Missing booleans default to false.
		topicInfo.isAutoMatch = topicObj
				.isNull("isAutoMatch") ? false : topicObj
				.optBoolean("isAutoMatch");
		topicInfo.repeatFlag = topicObj.isNull("repeatFlag") ? false
				: topicObj.optBoolean("repeatFlag");

		JSONArray jsonRepeatArray = topicObj
				.optJSONArray("repeatQuestionIds");
		// The repeated question ids are flattened into one comma-separated string by joinIds.
		topicInfo.repeatQuestionIds = joinIds(jsonRepeatArray);

		topicInfo.answerId = topicObj.isNull("answerId") ? 0 : topicObj
				.optInt("answerId");

		// The evaluation value is read from the all-lowercase key totalevaluationValue.
		topicInfo.totalEvaluationValue = topicObj.isNull("totalevaluationValue") ? -1 : topicObj.optInt("totalevaluationValue");

		Logger.log("---------topicInfo.answerId = " + topicInfo.answerId);
		// 视频
		JSONObject jsonObj = topicObj.isNull("courseEntity") ? null
				: topicObj.optJSONObject("courseEntity");
		// The course entity is optional. When it is absent, microCourseInfo is left unset and only
		// a log line is written.
		if (jsonObj != null) {
			MicroCourseInfo courseInfo = new MicroCourseInfo();
			// Inside a question, a missing course id or user id defaults to -1, whereas strings
			// default to "".
			courseInfo.courseId = jsonObj.isNull("id") ? -1 : jsonObj
					.optInt("id");
			courseInfo.createTime = jsonObj.isNull("createTime") ? 0	: jsonObj.optLong("createTime");
			courseInfo.userId = jsonObj.isNull("userId") ? -1 : jsonObj
					.optInt("userId");
			courseInfo.title = jsonObj.isNull("title") ? "" : jsonObj
					.optString("title");
			courseInfo.description = jsonObj.isNull("description") ? ""
					: jsonObj.optString("description");
			courseInfo.questionIds = jsonObj.isNull("questionIds") ? ""
					: jsonObj.optString("questionIds");
			courseInfo.coverId = jsonObj.isNull("coverId") ? "" : jsonObj
					.optString("coverId");
			courseInfo.subjectName = jsonObj.isNull("subjectName") ? ""
					: jsonObj.optString("subjectName");
			courseInfo.knowledgePoint = jsonObj.isNull("knowledgePoint") ? ""
					: jsonObj.optString("knowledgePoint");
			courseInfo.videoIds = jsonObj.isNull("newVideoIds") ? ""
					: jsonObj.optString("newVideoIds");
			// The price is read as a double and narrowed to float, with 0 when absent.
			courseInfo.price = (float) (jsonObj.isNull("price") ? 0 : jsonObj
					.optDouble("price"));
			courseInfo.courseCode = jsonObj.isNull("courseCode") ? ""
					: jsonObj.optString("courseCode");
			courseInfo.videoPaths = jsonObj.isNull("videoPaths") ? ""
					: jsonObj.optString("videoPaths");
			// isDraft is stored as 1 or 0, and a missing value counts as not a draft.
			courseInfo.isDraft = jsonObj.isNull("isDraft") ? 0 : (jsonObj
					.optBoolean("isDraft") ? 1 : 0);
			courseInfo.username = jsonObj.isNull("username") ? ""
					: jsonObj.optString("username");
			// totalScore is kept as text, "0" when absent.
			courseInfo.totalScore = jsonObj.isNull("totalScore") ? "0"
					: jsonObj.optString("totalScore");
			courseInfo.numberOfVotes = jsonObj.isNull("numberOfVotes") ? 0
					: jsonObj.optInt("numberOfVotes");
			topicInfo.microCourseInfo = courseInfo;
		} else
			Logger.log("-------------jsonObj == null");
		// Each parsed topic is appended in array order.
		topics.add(topicInfo);
	}

	/**
	 * Joins the array items with commas, so ["3","7"] gives "3,7". A null or empty array gives
	 * null rather than an empty string.
	 */
	private String joinIds(JSONArray jsonArray) {
		String strIds =	 null;
		if (jsonArray != null && jsonArray.length() > 0) {
			strIds = "";
			for (int i = 0; i < jsonArray.length(); i++) {
				strIds += jsonArray.optString(i) + ",";
			}
			// Drops the trailing comma left by the loop, so "3,7," becomes "3,7".
			if (strIds.endsWith(",")) {
				strIds = strIds.substring(0, strIds.length() - 1);
			}
		}
		return strIds;
	}
}
