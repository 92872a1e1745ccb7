package com.vallavo.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

/**
 * 自定义消息附件的解析：JSON {type, data} 与附件对象互转
 */
public class CustomAttachParser implements MsgAttachmentParser {

	private static final String KEY_TYPE = "type";
	private static final String KEY_DATA = "data";

	@Override
	public MsgAttachment parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int type = object.getInt(KEY_TYPE);
			JSONObject data = object.optJSONObject(KEY_DATA);
			if (type == 2) {
				return new SnapChatAttachment(data);
			}
			CustomAttachment attachment = create(type);
			if (attachment != null) {
				attachment.fromJson(data);
			}
			return attachment;
		} catch (Exception e) {
			return null;
		}
	}

	private static CustomAttachment create(int type) {
		switch (type) {
		case 1:
			return new GuessAttachment();
		case 6:
			return new TopicAttachment();
		case 7:
			return new MicroCourseAttachment();
		case 8:
			return new RecommendClassAttachment();
		case 9:
			return new FriendCardAttachment(null);
		case 10:
			return new ChargeClassAttachment(null);
		case 11:
			return new AnswerQuestionAttachment();
		case 12:
			return new QuitQuestionAttachment();
		case 13:
			return new CompleteAnswerAttachment();
		case 14:
		case 16:
		case 17:
			return new HomeworkAttachment(type);
		case 18:
			return new LearnReportAttachment();
		default:
			return null;
		}
	}

	public static String packData(int type, JSONObject data) {
		JSONObject object = new JSONObject();
		try {
			object.put(KEY_TYPE, type);
			if (data != null) {
				object.put(KEY_DATA, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
