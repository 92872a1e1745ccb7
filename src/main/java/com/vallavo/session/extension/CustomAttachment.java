package com.vallavo.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件：{type, data}，由 CustomAttachParser 打包和解析
 */
public abstract class CustomAttachment implements MsgAttachment {

	protected int type;

	CustomAttachment(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	void fromJson(JSONObject data) {
		if (data != null) {
			parseData(data);
		}
	}

	@Override
	public String toJson(boolean send) {
		return CustomAttachParser.packData(type, packData());
	}

	protected abstract void parseData(JSONObject data);

	protected abstract JSONObject packData();
}
