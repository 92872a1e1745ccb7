package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收费班级已报名的学生 (274 成功 / 275 失败)
 */
public class StudentListRequest extends BaseRequest {

	private final int feeClassId;
	private final List<UserInfo> students = new ArrayList<UserInfo>();

	public StudentListRequest(int feeClassId) {
		super(AppConfig.CHARGE_CLASS_PUPILS_URL);
		this.feeClassId = feeClassId;
	}

	public List<UserInfo> getStudents() {
		return students;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("feeClassId", String.valueOf(feeClassId));
			String result = NetworkUtils.post(this, map);
			JSONObject json = TextUtils.isEmpty(result) ? null : new JSONObject(result);
			if (json == null || json.optInt("flag", -1) != 0) {
				dispatchEvent(275, this);
				return;
			}
			JSONArray pupils = json.getJSONObject("data").optJSONArray("pupils");
			for (int i = 0; pupils != null && i < pupils.length(); i++) {
				JSONObject item = pupils.getJSONObject(i);
				UserInfo user = new UserInfo();
				user.pupilId = item.optInt("pupilId", -1);
				user.pupilUsername = item.optString("pupilUsername");
				user.pupilRealName = item.optString("pupilName");
				user.pupilHeaderPic = item.optString("pupilHeaderPic");
				students.add(user);
			}
			dispatchEvent(274, this);
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(275, this);
		}
	}
}
