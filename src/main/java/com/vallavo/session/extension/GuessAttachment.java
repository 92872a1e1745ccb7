package com.vallavo.session.extension;

import org.json.JSONObject;

/**
 * 猜拳消息
 */
public class GuessAttachment extends CustomAttachment {

	public enum Guess {
		Shitou(1, "石头"), Jiandao(2, "剪刀"), Bu(3, "布");

		private final int value;
		private final String desc;

		Guess(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	private Guess value;

	public GuessAttachment() {
		super(1);
	}

	public Guess getValue() {
		return value;
	}

	@Override
	protected void parseData(JSONObject data) {
		int number = data.optInt("value");
		for (Guess guess : Guess.values()) {
			if (guess.value == number) {
				value = guess;
			}
		}
	}

	@Override
	protected JSONObject packData() {
		JSONObject data = new JSONObject();
		try {
			data.put("value", value.value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
