/*
 * Loads either a teacher's profile or the teacher's course and pupil counts for a user id, chosen
 * by mode. run() builds the form map and posts it through NetworkUtils. On flag 0 it routes the
 * "data" object to parseTeacherInfo or parseStats and reports 290. Otherwise it reports 291, and a
 * nonzero flag also copies the server's "msg" into errorMsg. Callers read the results through the
 * getters afterwards. The fields for the mode that was not requested keep their defaults: a null
 * teacherInfo and zero counts.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;
import com.pridevio.common.TeacherInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TeacherInfoRequest extends BaseRequest {
	public static final int MODE_INFO = 0;
	public static final int MODE_DETAIL = 1;
	/**
	 * Default message; it stays in place unless a nonzero-flag reply carries a non-null "msg".
	 */
	private String errorMsg = "获取信息失败";
	private int userId;
	private int mode;
	private int courseNum;
	private int pupilNum;

	private TeacherInfo teacherInfo;

	public TeacherInfo getTeacherInfo() {
		return teacherInfo;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getCourseNum() {
		return courseNum;
	}

	public int getPupilNum() {
		return pupilNum;
	}

	/**
	 * Uses a fixed endpoint with any mode. The one-argument constructor instead looks up its URL
	 * in AppConfig by class name and forces MODE_INFO.
	 */
	public TeacherInfoRequest(int userId, int mode) {
		super(AppConfig.SERVER + "/user/teacher/courseNumAndPupilNum.json");
		this.userId = userId;
		this.mode = mode;
	}

	public TeacherInfoRequest(int userId) {
		super(AppConfig.getInstance().getUrl(TeacherInfoRequest.class.toString()));
		this.userId = userId;
		this.mode = MODE_INFO;
	}

	@Override
	public void run() {
		super.run();

		HashMap<String, String> map = new HashMap<String, String>();
		// Only MODE_INFO adds a dataType. MODE_DETAIL, like any other mode value, sends just
		// userId.
		switch (mode) {
		case MODE_INFO:
			map.put("dataType", "user_find");
			break;

		}

		map.put("userId", String.valueOf(userId));

		try {
			Logger.log("info---ReqGetTeacherInfo--------map = " + map);
			String result = NetworkUtils.request(this, map);
			Logger.log("info---ReqGetTeacherInfo--------result = " + result);
			if (!TextUtils.isEmpty(result)) {

				JSONObject jsonObject = new JSONObject(result);

				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");

				if (flag == 0) {

					JSONObject jdata = jsonObject.getJSONObject("data");
					if (jdata != null) {
						// A mode other than the two constants parses nothing but still reports
						// 290.
						switch (mode) {
						case MODE_INFO:
							parseTeacherInfo(jdata);
							break;
						case MODE_DETAIL:
							parseStats(jdata);
							break;
						}
					}
					this.notifyResult(290, this);

				} else {
					// errorMsg changes only on this path. An empty reply or an exception reports
					// 291 with the previous message.
					errorMsg = jsonObject.isNull("msg") ? errorMsg
							: jsonObject.optString("msg");
					this.notifyResult(291, this);
				}
			} else {
				this.notifyResult(291, this);
			}
		} catch (Exception e) {
			this.notifyResult(291, this);
			e.printStackTrace();
		}
	}

	private void parseStats(JSONObject jdata) {
		// A missing or null count becomes 0.
		courseNum = jdata.isNull("courseNum") ? 0 : jdata.optInt("courseNum");
		pupilNum = jdata.isNull("pupilNum") ? 0 : jdata.optInt("pupilNum");
	}

	/**
	 * org.json's isNull is true for both absent and JSON-null keys. Each such field falls back to
	 * "" for text, -1 for ids, 0 for numbers, or the fixed placeholder text for teachingFeature.
	 */
	private void parseTeacherInfo(JSONObject jdata) {
		TeacherInfo t = new TeacherInfo();
		t.userName = jdata.isNull("username") ? "" : jdata.optString("username");
		t.avatarFileId = jdata.isNull("headerPicture") ? -1 : jdata
				.optInt("headerPicture");
		t.gender = jdata.isNull("gender") ? "" : jdata.optString("gender");
		t.id = jdata.isNull("id") ? -1 : jdata.optInt("id");
		t.realName = jdata.isNull("realname") ? "" : jdata.optString("realname");
		t.stageName = jdata.isNull("stage") ? "" : jdata.optString("stage");
		t.subjectName = jdata.isNull("interestSubjects") ? "" : jdata
				.optString("interestSubjects");
		t.schoolName = jdata.isNull("schoolName") ? "" : jdata.optString("schoolName");
		t.videoDescribeId = jdata.isNull("videoDescription") ? "" : jdata
				.optString("videoDescription");

		t.age = jdata.isNull("schoolAge") ? 0 : jdata.optInt("schoolAge");
		t.degree = jdata.isNull("degree") ? "" : jdata.optString("degree");
		t.graduateSchool = jdata.isNull("graduatedSchool") ? "" : jdata
				.optString("graduatedSchool");
		t.workIn = jdata.isNull("workIn") ? "" : jdata.optString("workIn");
		t.feature = jdata.isNull("teachingFeature") ? "暂未填写" : jdata
				.optString("teachingFeature");
		t.microCourseCount = jdata.isNull("courseNum") ? 0 : jdata.optInt("courseNum");
		t.userType = jdata.isNull("userType") ? "" : jdata.optString("userType");
		t.phoneNumber = jdata.isNull("phoneNumber") ? "" : jdata.optString("phoneNumber");
		// teacherInfo is replaced only once every field is filled, so getTeacherInfo() never
		// returns a half-built object from this method.
		this.teacherInfo = t;
	
	}

}
