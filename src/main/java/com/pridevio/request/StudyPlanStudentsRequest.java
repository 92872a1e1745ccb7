package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询学习了某个微课(type 0)或某个学习计划(type 1)的班级学生, 用于微课留言板顶部的学生头像栏.
 * 成功 224, 失败 225.
 */
public class StudyPlanStudentsRequest extends BaseRequest {

	public static final int TYPE_COURSE = 0;
	public static final int TYPE_STUDY_PLAN = 1;

	private final int id;
	private final int classId;
	private int type = TYPE_COURSE;
	private List<UserInfo> students;

	/**
	 * @param id 微课id, type为1时是学习计划id
	 * @param classId 班级id
	 */
	public StudyPlanStudentsRequest(int id, int classId) {
		super(AppConfig.SERVER + "/pupil/findAllByCourse.json");
		this.id = id;
		this.classId = classId;
	}

	public void setType(int type) {
		this.type = type;
		setUrl(AppConfig.SERVER + (type == TYPE_STUDY_PLAN ? "/pupil/findAllByStudyPlan.json" : "/pupil/findAllByCourse.json"));
	}

	public List<UserInfo> getStudents() {
		return students;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(type == TYPE_STUDY_PLAN ? "studyPlanId" : "courseId", String.valueOf(id));
			map.put("classId", String.valueOf(classId));
			Logger.debug("--StudyPlanStudentsRequest-----map=" + map);
			String result = NetworkUtils.doPost(this, map);
			Logger.debug("--StudyPlanStudentsRequest-----result=" + result);
			if (TextUtils.isEmpty(result)) {
				notifyResult(225, this);
				return;
			}
			JSONObject json = new JSONObject(result);
			if (json.optInt("flag", -1) != 0) {
				notifyResult(225, this);
				return;
			}
			students = new ArrayList<>();
			JSONArray array = json.optJSONArray("data");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				UserInfo user = new UserInfo();
				user.pupilId = item.optInt("pupilId", -1);
				user.pupilUsername = item.optString("pupilUsername");
				user.pupilRealName = item.optString("pupilName");
				user.pupilHeaderPic = item.optString("pupilHeaderPic");
				user.grade = item.optString("grade");
				students.add(user);
			}
			notifyResult(224, this);
		} catch (Exception e) {
			Logger.error("StudyPlanStudentsRequest failed", e);
			notifyResult(225, this);
		}
	}
}
