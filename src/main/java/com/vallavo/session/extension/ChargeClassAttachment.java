package com.vallavo.session.extension;

import com.alibaba.fastjson.JSON;
import com.pridevio.common.ChargeClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向客服发送的收费班级消息
 */
public class ChargeClassAttachment extends CustomAttachment {

	private ChargeClass chargeClass;

	public ChargeClassAttachment(ChargeClass chargeClass) {
		super(13);
		this.chargeClass = chargeClass;
	}

	public ChargeClass getChargeClass() {
		return chargeClass;
	}

	@Override
	protected void parseData(JSONObject data) {
		chargeClass = JSON.parseObject(data.toString(), ChargeClass.class);
	}

	@Override
	protected JSONObject packData() {
		try {
			return new JSONObject(JSON.toJSONString(chargeClass));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
