package com.pridevio.common;

import android.text.TextUtils;

/**
 * 课程学生列表中的一项 (头像与名字).
 */
public class StudentItem {
	public int pupilId;
	public String name;
	public String headerPic;

	public StudentItem(UserInfo user) {
		pupilId = user.pupilId;
		name = TextUtils.isEmpty(user.pupilRealName) ? user.pupilUsername : user.pupilRealName;
		headerPic = user.pupilHeaderPic;
	}
}
