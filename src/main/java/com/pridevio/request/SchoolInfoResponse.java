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
 * 学生加入的学校 (321 成功 / 322 失败)
 */
public class SchoolInfoResponse extends BaseRequest {

	private final int pupilId;
	private List<SchoolInfo> schools = new ArrayList<SchoolInfo>();

	public SchoolInfoResponse(int pupilId) {
		super(AppConfig.SERVER + "/school/findAllByPupil.json");
		this.pupilId = pupilId;
	}

	public List<SchoolInfo> getSchools() {
		return schools;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pupilId", String.valueOf(pupilId));
			String result = NetworkUtils.post(this, map);
			JSONObject json = TextUtils.isEmpty(result) ? null : new JSONObject(result);
			if (json == null || json.optInt("flag", -1) != 0) {
				dispatchEvent(322, this);
				return;
			}
			JSONArray data = json.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				SchoolInfo school = new SchoolInfo();
				school.schoolId = data.getJSONObject(i).optInt("id");
				school.schoolName = data.getJSONObject(i).optString("name");
				schools.add(school);
			}
			dispatchEvent(321, this);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(322, this);
		}
	}
}
