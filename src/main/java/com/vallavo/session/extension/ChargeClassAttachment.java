package com.vallavo.session.extension;

import com.pridevio.common.ChargeClass;

import org.json.JSONObject;

/**
 * 收费班级消息（向客服咨询时发出）
 */
public class ChargeClassAttachment extends CustomAttachment {

	private ChargeClass chargeClass;

	public ChargeClassAttachment(ChargeClass chargeClass) {
		super(10);
		this.chargeClass = chargeClass;
	}

	@Override
	protected void parseData(JSONObject data) {
		chargeClass = new ChargeClass();
		chargeClass.setId(data.optInt("id"));
		chargeClass.setName(data.optString("name"));
		chargeClass.setCover(data.optInt("cover"));
		chargeClass.setSchoolName(data.optString("schoolName"));
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", chargeClass.getId());
			data.put("name", chargeClass.getName());
			data.put("cover", chargeClass.getCover());
			data.put("schoolName", chargeClass.getSchoolName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
