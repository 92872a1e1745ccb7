package com.vallavo.session;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.vallavo.session.extension.CustomAttachParser;

/**
 * 会话（聊天）设置
 */
public class SessionHelper {

	/**
	 * Called once at start, after NIMClient.init: the app's own attachments are read with CustomAttachParser.
	 */
	public static void init() {
		NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
	}
}
