package com.vallavo.session.extension;

import org.json.JSONObject;

/**
 * 作业消息：14 新作业，16 截止日期修改，17 已批改
 */
public class HomeworkAttachment extends CustomAttachment {

	private JSONObject data;

	HomeworkAttachment(int type) {
		super(type);
	}

	@Override
	protected void parseData(JSONObject data) {
		this.data = data;
	}

	@Override
	protected JSONObject packData() {
		return data;
	}
}
