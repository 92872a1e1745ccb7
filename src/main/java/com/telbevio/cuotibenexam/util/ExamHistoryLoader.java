package com.telbevio.cuotibenexam.util;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.BaseRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试记录请求(RequestGetExamInfo): 取某个学生某类考试(selfexam/parentinvite/pupilinvite)的记录,
 * 或(loadType 2)把一场邀约考试的成绩交给服务器. 结果 149 成功, 150 失败.
 */
public class ExamHistoryLoader extends BaseRequest {

	private String examType;
	private String pupilUsername;
	private ExamInfo examInfo;
	private int loadType = 1;
	private int status = -1;
	private JSONArray examArray;

	public ExamHistoryLoader(String examType, String pupilUsername) {
		super(AppConfig.getInstance().get(ExamHistoryLoader.class.toString()));
		this.examType = examType;
		this.pupilUsername = pupilUsername;
	}

	public ExamHistoryLoader(ExamInfo examInfo) {
		super(AppConfig.getInstance().get(ExamHistoryLoader.class.toString()));
		this.examInfo = examInfo;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	@Override
	public void run() {
		try {
			JSONObject jsonObject = new JSONObject();
			if (loadType == 2) {
				jsonObject.put("dataType", "updateExamScore");
				jsonObject.put("mexamKey", examInfo.mexamKey);
				jsonObject.put("mexamStatus", examInfo.mexamStatus);
				jsonObject.put("minviteExamScore", examInfo.minviteExamScore);
			} else {
				jsonObject.put("dataType", "getExamInfo");
				jsonObject.put("mexamType", examType);
				jsonObject.put("mexamPupil", pupilUsername);
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("params", jsonObject.toString());
			String response = NetworkUtils.post(this, params);
			Logger.debug("ExamHistoryLoader " + response);
			if (!TextUtils.isEmpty(response)) {
				JSONObject result = new JSONObject(response);
				status = result.isNull("flag") ? 1 : result.optInt("flag");
				examArray = result.optJSONArray("result");
			}
			notifyResult(status == 0 ? 149 : 150, this);
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(150, this);
		}
	}

	/** 服务器返回的 flag, 0 为成功, 没有回答为 -1 */
	public int getStatus() {
		return status;
	}

	public int getResponse() {
		return getStatus();
	}

	public int checkHistory() {
		return getStatus();
	}

	public int checkSelfExamHistory() {
		return getStatus();
	}

	public int getResult() {
		return getStatus();
	}

	public JSONArray getExamArray() {
		return examArray == null ? new JSONArray() : examArray;
	}

	public JSONArray getDataArray() {
		return getExamArray();
	}

	/** 列表各行(同 ExamAnswerFetchTask.parseExamInfo); fromFirst 为 false 时前面多一行"创建邀约考试" */
	public List<HashMap<String, Object>> buildItems(JSONArray exams, boolean fromFirst) {
		return new ExamAnswerFetchTask((String) null).parseExamInfo(exams, fromFirst);
	}

	public List<HashMap<String, Object>> buildExamRows(JSONArray exams, boolean fromFirst) {
		return buildItems(exams, fromFirst);
	}

	public List<HashMap<String, Object>> buildRows(JSONArray exams, boolean fromFirst) {
		return buildItems(exams, fromFirst);
	}

	public List<HashMap<String, Object>> toListItems(JSONArray exams, boolean fromFirst) {
		return buildItems(exams, fromFirst);
	}

	public List<HashMap<String, Object>> buildListItems(JSONArray exams, boolean fromFirst) {
		return buildItems(exams, fromFirst);
	}
}
