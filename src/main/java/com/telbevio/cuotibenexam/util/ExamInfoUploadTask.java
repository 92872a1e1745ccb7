/*
 * Uploads an ExamInfo together with the current user's names and reports the server's answer
 * through notifyResult. run copies the exam fields into a JSON object keyed by field name; these
 * are the same key names parseExamInfo in ExamAnswerFetchTask reads. It wraps the object under
 * dataType examinfo and the key ExamInfo, and posts it as the form value params. Both constructor
 * arguments must be non-null, since run dereferences them; a null makes run print the exception
 * and send no code.
 */
package com.telbevio.cuotibenexam.util;

import android.text.TextUtils;
import android.util.Log;

import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SendSecretRequest;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ExamInfoUploadTask extends BaseRequest {
	private ExamInfo examInfo;
	private UserInfo userInfo;
	public ExamInfoUploadTask(ExamInfo examInfo,UserInfo userInfo){
		super(AppConfig.getInstance().get(SendSecretRequest.class.toString()));
		this.examInfo = examInfo;
		this.userInfo = userInfo;
	}
	@Override
	public void run() {
		try {
			JSONObject RequestExamInfo = new JSONObject();
			RequestExamInfo.put("mexamKey", examInfo.mexamKey);
			RequestExamInfo.put("mexamType",examInfo.mexamType);
			RequestExamInfo.put("mexamStatus", examInfo.mexamStatus);
			// Parent and pupil names come from userInfo, not from the mexamParent and mexamPupil
			// fields of examInfo.
			RequestExamInfo.put("mexamParent", userInfo.parentUsername);
			RequestExamInfo.put("mexamPupil", userInfo.pupilUsername);
			// The exam time sent is CommonUtils.getTodayStartMillis() rather than
			// examInfo.mexamTime; parseExamInfo reads a key of the same name to pick its day
			// label.
			RequestExamInfo.put("mexamTime", CommonUtils.getTodayStartMillis());
			RequestExamInfo.put("mexamTimeDate",examInfo.mexamTimeDate);
			RequestExamInfo.put("mselfExamScore", examInfo.mselfExamScore);
			RequestExamInfo.put("minviteExamScore", examInfo.minviteExamScore);
			RequestExamInfo.put("mshouldExamScore", examInfo.mshouldExamScore);
			RequestExamInfo.put("mselfExamcount", examInfo.mselfExamcount);
			RequestExamInfo.put("minviteExamcount", examInfo.minviteExamcount);
			RequestExamInfo.put("mshouldExamcount", examInfo.mshouldExamcount);
			RequestExamInfo.put("msubjectType",examInfo.msubjectType);
			RequestExamInfo.put("presentCount",examInfo.presentCount);
			RequestExamInfo.put("inviteExamKnowledge", examInfo.inviteExamKnowledge);
			RequestExamInfo.put("inviteTopicType", examInfo.inviteTopicType);
			RequestExamInfo.put("inviteErrorAnalyse",examInfo.inviteErrorAnalyse);
			RequestExamInfo.put("inviteImportance",examInfo.inviteImportance);
			RequestExamInfo.put("inviteErrorCount",examInfo.inviteErrorCount);
			RequestExamInfo.put("inviteTopicCount",examInfo.inviteTopicCount);
			RequestExamInfo.put("isConfirm", examInfo.isConfirm);
			RequestExamInfo.put("mTopicStartTime", examInfo.mTopicStartTime);
			RequestExamInfo.put("mTopicStopTime", examInfo.mTopicStopTime);
			RequestExamInfo.put("inviteTopicCategory", examInfo.inviteTopicCategory);
			Log.d("examlog", "RequestExamInfoRequestExamInfo:" + RequestExamInfo.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("dataType", "examinfo");
			jsonObject.put("ExamInfo", RequestExamInfo);
			String jsonString = jsonObject.toString();
			params.put("params", jsonString);
			String response = NetworkUtils.post(this, params);
			Log.d("examlog", "RequestExamInfoRequestExamInfo:" + response);

			if (!TextUtils.isEmpty(response)) {
				JSONObject result = new JSONObject(response);
				// A missing or null flag counts as 1: code 135 only for flag 0, 136 otherwise, 110
				// for an empty response; exceptions send nothing.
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
			exception.printStackTrace();
		}
	}

}
