package com.vallavo.session.extension;

import org.json.JSONObject;

/**
 * 老师开始讲题的消息
 */
public class AnswerQuestionAttachment extends CustomAttachment {

	private String tipMsg;

	public AnswerQuestionAttachment() {
		super(11);
	}

	public String getTipMsg() {
		return tipMsg;
	}

	@Override
	protected void parseData(JSONObject data) {
		tipMsg = data.isNull("msg") ? null : data.optString("msg");
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		try {
			data.put("msg", tipMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
