package com.vallavo.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息的附件: {"type": 类型, "data": packData()}
 */
public abstract class CustomAttachment implements MsgAttachment {

	protected final int type;

	protected CustomAttachment(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	protected abstract void parseData(JSONObject data);

	protected abstract JSONObject packData();

	@Override
	public String toJson(boolean send) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("data", packData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
