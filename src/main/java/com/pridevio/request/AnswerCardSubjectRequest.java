/*
 * Posts the pupil id to the server, parses the JSON reply into subject names and then calls
 * dispatchEvent with 304 on success or 305 on any failure. Listeners should read getSubjectNames
 * or getErrorMessage after the event, since run fills the list and may replace the message.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerCardSubjectRequest extends BaseRequest{
	
	private ArrayList<String> subjectNames;
	private int pupilId;
	private String errorMessage;
	public AnswerCardSubjectRequest(int userId) {
		super(AppConfig.SERVER + "/aq/pupil/findAllRechargedSubjectName.json");
		this.pupilId = userId;
		subjectNames = new ArrayList<String>();
		errorMessage = "设置失败";
	}

	public AnswerCardSubjectRequest(int userId, String subject) {
		super(AppConfig.SERVER + "/aq/pupil/findAllRechargedSubjectName.json");
		this.pupilId = userId;
		subjectNames = new ArrayList<String>();
		errorMessage = "设置失败";
	}

	/**
	 * 返回用户所有的科目名称
	 */
	public ArrayList<String> getSubjectNames() {
		return subjectNames;
	}
	public String getErrorMessage(){
		return errorMessage;
	}

	@Override
	public void run() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pupilId", String.valueOf(pupilId));
		try {
			Logger.debug("------ReqGetAnswerCardSubject-------map = "+map.toString());
			String result = NetworkUtils.post(this, map);
			Logger.debug("------ReqGetAnswerCardSubject------result = "+result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				// A missing flag counts as 1, so a reply without flag takes the failure branch.
				// For example, a reply holding only a data array dispatches 305.
				int flag = object.isNull("flag") ? 1 : object
						.optInt("flag");
				if (flag == 0) {
					//问答卡科目的信息
					JSONArray dataArray = object.getJSONArray("data");
					if (dataArray != null && dataArray.length() > 0) {
						int length = dataArray.length();
						// Names are appended in server order, and the list is never cleared here,
						// so a second run adds to earlier results.
						for(int i =0; i < length; i++){
							String subjectName = dataArray.getString(i);
							subjectNames.add(subjectName);
						}
					}
					dispatchEvent(304,this); // 成功
				} else {
					// The server's msg replaces the default message only when it is present and
					// not null.
					errorMessage = object.isNull("msg")? errorMessage:object.optString("msg");
					dispatchEvent(305,this); // 失败
				}
			} else {
				dispatchEvent(305,this);
			}
		} catch (Exception e) {
			// Parse errors, such as a missing data array or a reply that is not JSON, also report
			// failure.
			dispatchEvent(305,this);
			e.printStackTrace();
		}
	}
}
