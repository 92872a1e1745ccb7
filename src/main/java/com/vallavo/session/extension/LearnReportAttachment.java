package com.vallavo.session.extension;

import org.json.JSONObject;

/**
 * 学情报告消息
 */
public class LearnReportAttachment extends CustomAttachment {

	private JSONObject data;

	LearnReportAttachment() {
		super(18);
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
