package com.vallavo.session.extension;

import org.json.JSONObject;

/**
 * 微课消息
 */
public class MicroCourseAttachment extends CustomAttachment {

	private String micTitle;

	public MicroCourseAttachment() {
		super(7);
	}

	public String getMicTitle() {
		return micTitle;
	}

	@Override
	protected void parseData(JSONObject data) {
		micTitle = data.optString("title");
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		try {
			data.put("title", micTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
