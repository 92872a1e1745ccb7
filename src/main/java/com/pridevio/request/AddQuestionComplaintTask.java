/*
 * Sends a teacher's ratings of a pupil's question to the server and reports the outcome through
 * notifyResult. run builds a string form map from the seven constructor values, posts it with
 * NetworkUtils.post and reads the JSON reply's flag. Flag 0 yields code 324, while any other flag,
 * an empty reply or an exception yields 325. After a failed reply, getErrorMessage returns the
 * server's msg if one is present, otherwise the default set in the constructor.
 */
package com.pridevio.request;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

public class AddQuestionComplaintTask extends BaseRequest {

	private String topicId, errorMessage;
	private int pupilId, questionId, teacherId, evaluationValue, intonationValue, solvingIdeaValue;

	public AddQuestionComplaintTask(int teacherId, int questionId, int pupilId, String topicId, int evaluationValue,
			int intonationValue, int solvingIdeaValue) {
		super(AppConfig.SERVER + "/aq/teacher/addQuestionEvaluation.json");
		this.teacherId = teacherId;
		this.questionId = questionId;
		this.pupilId = pupilId;
		this.topicId = topicId;
		this.evaluationValue = evaluationValue;
		this.intonationValue = intonationValue;
		this.solvingIdeaValue = solvingIdeaValue;
		// Default failure message, kept unless a failed reply carries a non-null msg.
		errorMessage = "评价失败";
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("teacherId", String.valueOf(teacherId));
			map.put("questionId", String.valueOf(questionId));
			map.put("pupilId", String.valueOf(pupilId));
			map.put("topicId", topicId);
			map.put("evaluationValue", String.valueOf(evaluationValue));
			map.put("intonationValue", String.valueOf(intonationValue));
			map.put("solvingIdeaValue", String.valueOf(solvingIdeaValue));
			Logger.log("--------ReqAddQuestionComplaint params= " + map.toString());
			String result = NetworkUtils.post(this, map);
			Logger.log("-----ReqAddQuestionComplaint result= " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// Flag defaults to 1 so a reply without a flag counts as failure; e.g. {"msg":"x"}
				// leads to code 325 with errorMessage "x".
				int flag = 1;
				if (!jsonObject.isNull("flag")) {
					flag = jsonObject.optInt("flag");
				}

				if (flag == 0) {
					notifyResult(324, this);
				} else {
					errorMessage = jsonObject.isNull("msg") ? errorMessage : jsonObject.optString("msg");
					notifyResult(325, this);
				}
			} else {
				notifyResult(325, this);
			}
		} catch (Exception e) {
			notifyResult(325, this);
			e.printStackTrace();
		}
	}

}
