package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.SchoolInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生加入的学校列表
 * @异常码
 * 	321 获取成功 ，322 获取失败
 */
public class SchoolInfoResponse extends BaseRequest {
	private int pupilId;
	private List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
	private String statusMessage = "获取学校信息失败";

	public SchoolInfoResponse(int pupilId) {
		super(AppConfig.getInstance().getRequestUrl(SchoolInfoResponse.class.toString()));
		this.pupilId = pupilId;
	}

	public List<SchoolInfo> getSchools() {
		return schools;
	}

	/** 第一所学校的名字, 没有学校时为空 */
	public String getSchoolName() {
		return schools.isEmpty() ? null : schools.get(0).schoolName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/** 第一所学校的地址 */
	public String getSchoolInfo() {
		return schools.isEmpty() ? null : schools.get(0).schoolAddress;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			json.put("dataType", "getPupilSchools");
			json.put("pupilId", pupilId);
			map.put("params", json.toString());
			String result = NetworkUtils.post(this, map);
			Logger.debug("--------SchoolInfoResponse----result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jRoot = new JSONObject(result);
				if (jRoot.optInt("flag", 1) == 0) {
					JSONArray array = jRoot.optJSONArray("data");
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						SchoolInfo info = new SchoolInfo();
						info.schoolId = obj.optInt("id");
						info.schoolName = obj.isNull("name") ? null : obj.optString("name");
						schools.add(info);
					}
					dispatchEvent(321, this);
					return;
				}
			}
			dispatchEvent(322, this);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(322, this);
		}
	}
}
