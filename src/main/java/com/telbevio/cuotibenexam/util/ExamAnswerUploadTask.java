/*
 * Sends one ExamAnswerInfo to the server and reports the outcome through notifyResult. run copies
 * the six answer fields into a JSON object and wraps it with dataType examanswerinfo under the key
 * Examanswerinfo. It then posts that as the single form value params.
 */
package com.telbevio.cuotibenexam.util;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SendSecretRequest;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ExamAnswerUploadTask extends BaseRequest {

	private ExamAnswerInfo answerInfo;

	public ExamAnswerUploadTask(ExamAnswerInfo answerInfo) {
		super(AppConfig.getInstance().get(SendSecretRequest.class.toString()));
		this.answerInfo = answerInfo;
	}

	@Override
	public void run() {
		try {
			JSONObject RequestExamAnswerInfo = new JSONObject();
			// With Android's org.json, putting a null value removes the key, so unset fields are
			// left out of the request.
			RequestExamAnswerInfo.put("mexamKey", answerInfo.mexamKey);
			RequestExamAnswerInfo.put("mtopicUrl", answerInfo.mtopicUrl);
			RequestExamAnswerInfo.put("mtopicType", answerInfo.mtopicType);
			RequestExamAnswerInfo.put("mselectAnswer", answerInfo.mselectAnswer);
			RequestExamAnswerInfo.put("mnoselectUrl", answerInfo.mnoselectUrl);
			RequestExamAnswerInfo.put("mTopicknowPoint", answerInfo.mTopicknowPoint);
			Log.d("examlog", "mExamAnswerInfomExamAnswerInfo:" + RequestExamAnswerInfo.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("dataType", "examanswerinfo");
			jsonObject.put("Examanswerinfo", RequestExamAnswerInfo);
			String jsonString = jsonObject.toString();
			params.put("params", jsonString);
			String response = NetworkUtils.post(this, params);
			Log.d("examlog", "mExamAnswerInfomExamAnswerInfo:" + response);

			if (!TextUtils.isEmpty(response)) {
				JSONObject result = new JSONObject(response);
				// A missing or null flag counts as 1: code 135 only for flag 0, 136 for any other
				// flag, 110 for an empty response.
				int flag = result.isNull("flag") ? 1 : result.optInt("flag");
				if (flag == 0) {
					// 正确
					notifyResult(135, this);
				} else {
					// 错误
					notifyResult(136, this);
				}
			} else {
				// 没有返回数据
				notifyResult(110, this);
			}

		} catch (Exception exception) {
			// Exceptions are only printed; no result code is sent for them.
			exception.printStackTrace();
		}
	}

}
