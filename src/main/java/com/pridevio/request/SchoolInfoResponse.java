package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.SchoolInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生所在学校 (dataType getPupilSchools): 成功 321, 失败 322.
 */
public class SchoolInfoResponse extends BaseRequest {

	private int pupilId;
	private List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	private String statusMessage = "获取学校信息失败";

	public SchoolInfoResponse(int pupilId) {
		super(AppConfig.getInstance().getUrl(SchoolInfoResponse.class.toString()));
		this.pupilId = pupilId;
	}

	public List<SchoolInfo> getSchools() {
		return schools;
	}

	/** 第一所学校的名字, 没有学校时为空 */
	public String getSchoolName() {
		return schools.isEmpty() ? null : schools.get(0).schoolName;
	}

	/** 第一所学校的地址 */
	public String getSchoolInfo() {
		return schools.isEmpty() ? null : schools.get(0).schoolAddress;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("params", new JSONObject().put("dataType", "getPupilSchools").put("pupilId", pupilId).toString());
			String result = NetworkUtils.post(this, params);
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", 1) != 0) {
				statusMessage = json.isNull("msg") ? statusMessage : json.optString("msg");
				dispatchEvent(322, this);
				return;
			}
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				SchoolInfo school = new SchoolInfo();
				school.schoolId = obj.optInt("schoolId");
				school.schoolName = obj.optString("schoolName");
				school.schoolAddress = obj.isNull("schoolAddress") ? "" : obj.optString("schoolAddress");
				if (!TextUtils.isEmpty(school.schoolName)) {
					schools.add(school);
				}
			}
			dispatchEvent(321, this);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(322, this);
		}
	}
}
