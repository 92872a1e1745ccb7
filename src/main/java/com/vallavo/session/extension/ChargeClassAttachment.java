package com.vallavo.session.extension;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.pridevio.common.ChargeClass;

/**
 * 收费班级消息: 把收费班级发给咨询老师
 */
public class ChargeClassAttachment implements MsgAttachment {

	private ChargeClass chargeClass;

	public ChargeClassAttachment(ChargeClass chargeClass) {
		this.chargeClass = chargeClass;
	}

	@Override
	public String toJson(boolean send) {
		return JSON.toJSONString(chargeClass);
	}
}
