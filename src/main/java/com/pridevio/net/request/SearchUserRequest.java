package com.pridevio.net.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.common.TeacherInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按用户名/手机号搜索学生和老师（239 成功，240 失败）
 */
public class SearchUserRequest extends BaseRequest {

	private final String keyword;
	private List<UserInfo> users;
	private List<TeacherInfo> teachers;

	public SearchUserRequest(String keyword) {
		super(AppConfig.SERVER + "/user/search.json");
		this.keyword = keyword;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public List<TeacherInfo> getTeachers() {
		return teachers;
	}

	@Override
	public void run() {
		super.run();
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("keyword", keyword);
			String result = NetworkUtils.post(this, params);
			Logger.debug("--SearchUserRequest----------result:" + result);
			JSONObject json = TextUtils.isEmpty(result) ? null : new JSONObject(result);
			if (json != null && json.optInt("flag", 1) == 0) {
				JSONObject data = json.getJSONObject("data");
				users = parseUsers(data.optJSONArray("users"));
				teachers = parseTeachers(data.optJSONArray("teachers"));
				dispatchEvent(239, this);
			} else {
				dispatchEvent(240, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(240, this);
		}
	}

	private static List<UserInfo> parseUsers(JSONArray array) {
		List<UserInfo> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			UserInfo user = new UserInfo();
			user.pupilId = jo.optInt("pupilId");
			user.pupilUsername = jo.optString("pupilUsername");
			user.pupilRealName = jo.optString("pupilName");
			user.pupilHeaderPic = jo.optString("pupilHeaderPic");
			user.grade = jo.optString("grade");
			JSONObject im = jo.optJSONObject("im");
			if (im != null) {
				user.imUserType = im.optString("userType");
				user.account = im.optString("accid");
			}
			list.add(user);
		}
		return list;
	}

	private static List<TeacherInfo> parseTeachers(JSONArray array) {
		List<TeacherInfo> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			TeacherInfo teacher = new TeacherInfo();
			teacher.id = jo.optInt("id");
			teacher.userName = jo.optString("username");
			teacher.realName = jo.optString("realname");
			JSONObject im = jo.optJSONObject("im");
			if (im != null) {
				teacher.imAccount = im.optString("accid");
			}
			list.add(teacher);
		}
		return list;
	}
}
