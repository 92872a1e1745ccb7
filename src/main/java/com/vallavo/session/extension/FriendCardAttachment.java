package com.vallavo.session.extension;

import com.pridevio.common.ImUserInfo;

import org.json.JSONObject;

/**
 * 好友名片消息
 */
public class FriendCardAttachment extends CustomAttachment {

	private ImUserInfo userInfo;

	public FriendCardAttachment(ImUserInfo userInfo) {
		super(9);
		this.userInfo = userInfo;
	}

	@Override
	protected void parseData(JSONObject data) {
		userInfo = new ImUserInfo();
		userInfo.userId = data.optInt("userId");
		userInfo.userType = data.optString("userType");
		userInfo.account = data.optString("account");
		userInfo.realName = data.optString("realName");
		userInfo.userName = data.optString("userName");
		userInfo.headerUrl = data.optString("headerUrlId");
		userInfo.gender = data.optString("gender");
		userInfo.grade = data.optString("grade");
		userInfo.school = data.optString("school");
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", userInfo.userId);
			data.put("userType", userInfo.userType);
			data.put("account", userInfo.account);
			data.put("realName", userInfo.realName);
			data.put("userName", userInfo.userName);
			data.put("headerUrlId", userInfo.headerUrl);
			data.put("gender", userInfo.gender);
			data.put("grade", userInfo.grade);
			data.put("school", userInfo.school);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
