/*
 * Posts one of three pupil question requests, chosen by which constructor is used, and reports the
 * outcome through notifyResult. The constructor fixes the endpoint and requestType. run then
 * builds the form map from topicId or questionId plus the optional message and file id, posts it
 * and reads the JSON flag. Flag 0 and flags -1 to -6 are all reported as code 308 with the flag
 * stored for getFlag, so listeners must check getFlag to tell them apart. Other flags, an empty
 * reply or an exception give 309 with errorMessage. On flag 0, newQuestionId and
 * similarTopicsFound are filled from data according to the request type.
 */
package com.pridevio.request;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

public class AddQuestionTask extends BaseRequest {

	private static final int TYPE_PRE_ADD = 1;
	private static final int TYPE_ADD_BEFORE = 2;
	private static final int TYPE_REPEAT = 3;
	private String topicId, errorMessage, message;
	private int messageFileId, questionId;
	/**
	 * One of the TYPE_ constants, fixed by the constructor; it selects both the map keys in run
	 * and how a successful reply's data is read.
	 */
	private int requestType;
	/**
	 * Set only on replies that produce code 308; it stays 0 otherwise.
	 */
	private int flag;
	/**
	 * Stays 0 for TYPE_PRE_ADD, and becomes -1 when the reply's data has no non-null id field.
	 */
	private int newQuestionId;

	private boolean similarTopicsFound;

	/**
	 * 向老师求教
	 */
	public AddQuestionTask(String topicId) {
		super(AppConfig.SERVER + "/aq/pupil/preAddQuestion.json");
		this.topicId = topicId;
		errorMessage = "求讲失败";
		requestType = TYPE_PRE_ADD;
	}

	/**
	 * 有问题，直接求讲
	 */
	public AddQuestionTask(String topicId, String message, int messageFileId) {
		super(AppConfig.SERVER + "/aq/pupil/addQuestionbefore.json");
		this.topicId = topicId;
		this.message = message;
		this.messageFileId = messageFileId;
		requestType = TYPE_ADD_BEFORE;
		errorMessage = "求讲失败";
	}

	/**
	 * 向老师追问
	 */
	public AddQuestionTask(int questionId, String message, int messageFileId) {
		super(AppConfig.SERVER + "/aq/pupil/repeatQuestion.json");
		this.questionId = questionId;
		this.message = message;
		this.messageFileId = messageFileId;
		requestType = TYPE_REPEAT;
		errorMessage = "追问失败";
	}

	public int getFlag() {
		return flag;
	}

	public boolean isSimilarTopicsFound() {
		return similarTopicsFound;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getNewQuestionId() {
		return newQuestionId;
	}

	@Override
	public void run() {
		HashMap<String, String> map = new HashMap<String, String>();
		switch (requestType) {
		case TYPE_PRE_ADD:
		case TYPE_ADD_BEFORE:
			map.put("topicId", topicId);
			break;
		case TYPE_REPEAT:
			map.put("questionId", String.valueOf(questionId));
			break;
		}
		// message is sent only when non-empty and messageFileId only when positive, so the pre-add
		// constructor, which leaves both unset, sends just topicId.
		if (!TextUtils.isEmpty(message)) {
			map.put("message", message);
		}
		if (messageFileId > 0) {
			map.put("messageFileId", String.valueOf(messageFileId));
		}
		try {
			Logger.log("------ReqAddQuestion----requestType = " + requestType
					+ "---map = " + map.toString());
			String result = NetworkUtils.post(this, map);
			Logger.log("------ReqAddQuestion----------result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// A missing flag defaults to 1, which lands in the failure branch with code 309.
				int flag = 1;
				if (!jsonObject.isNull("flag")) {
					flag = jsonObject.optInt("flag");
				}

				switch (flag) {
				case 0:
					if (requestType == TYPE_REPEAT) {
						JSONObject jsonData = jsonObject.optJSONObject("data");
						if (jsonData != null) {
							// Follow-up replies carry the new id under "id"; if data is absent,
							// newQuestionId keeps its previous value.
							newQuestionId = jsonData.isNull("id") ? -1 : jsonData.optInt("id");
						} 
					} else if (requestType == TYPE_ADD_BEFORE){
						JSONObject jsonData = jsonObject.optJSONObject("data");
						// Direct requests carry it under "questionId"; a missing data object
						// throws here and ends in the catch, reporting 309.
						newQuestionId = jsonData.isNull("questionId") ? -1 : jsonData.optInt("questionId");
						JSONArray jsonSimilarTopics = jsonData
								.optJSONArray("similarTopics");
						// True only for a non-empty similarTopics array, e.g. [] gives false.
						similarTopicsFound = jsonSimilarTopics != null
								&& jsonSimilarTopics.length() > 0;
					}
					this.flag = flag;
					notifyResult(308, this);
					break;
				case -6:
				case -5:
				case -4:
				case -3:
				case -2:
				// The flag is stored but no data is parsed, so newQuestionId and
				// similarTopicsFound keep their earlier values.
				case -1:
					// these error codes are passed on through the flag
					this.flag = flag;
					notifyResult(308, this);
					break;
				case 1:
					// The server's msg replaces the default message only when present and
					// non-null.
					errorMessage = jsonObject.isNull("msg") ? errorMessage
							: jsonObject.optString("msg");
					notifyResult(309, this);
					break;
				case -7:
					errorMessage = jsonObject.isNull("msg") ? errorMessage
							: jsonObject.optString("msg");
					notifyResult(309, this);
					break;
				default:
					errorMessage = jsonObject.isNull("msg") ? errorMessage
							: jsonObject.optString("msg");
					notifyResult(309, this);
					break;
				}
			} else {
				notifyResult(309, this);
			}
		} catch (Exception ex) {
			notifyResult(309, this);
			ex.printStackTrace();
		}
	}

}
