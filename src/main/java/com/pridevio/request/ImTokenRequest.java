/*
 * Fetches or refreshes an instant-messaging account id and token for a user and stores them in
 * AppPreferences. The constructor picks the endpoint from the type. run() posts userId and
 * userType through NetworkUtils and parses the JSON reply. On flag 0 it hands the "data" object to
 * saveToken and reports 340; an empty reply, a nonzero flag or an exception reports 341. Callbacks
 * can read getTokenType() to tell which endpoint answered.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.log.Logger;
import com.pridevio.common.AppPreferences;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取IM token请求
 * 
 */
public class ImTokenRequest extends BaseRequest {

	public static final int TYPE_GET_TOKEN = 1; //获取TOKEN
	public static final int TYPE_UPDATE_TOKEN = 2; //更新TOKEN
	private int tokenType;

	/** 获取用户Token */
	private int userId;
	/** 用户身份 **/
	private String userType;

	/**
	 * A type other than the two constants makes no setUrl call here, so the request runs with
	 * whatever URL BaseRequest already holds.
	 */
	public ImTokenRequest(int userId, String userType, int type) {
		this.tokenType = type;
		if (tokenType == TYPE_GET_TOKEN) {
			setUrl(AppConfig.SERVER + "/im/getToken.json");
		} else if (tokenType == TYPE_UPDATE_TOKEN) {
			setUrl(AppConfig.SERVER + "/im/updateToken.json");
		}

		this.userId = userId;
		this.userType = userType;
	}

	public int getTokenType() {
		return this.tokenType;
	}

	@Override
	public void run() {
		super.run();

		HashMap<String, String> map = new HashMap<>();
		map.put("userId", String.valueOf(userId));
		map.put("userType", userType);

		try {
			Logger.log("----ReqGetTokenAboutIM-----result=" + map.toString());
			String result = NetworkUtils.request(this, map);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);

				// A missing or null "flag" is read as 1, so only an explicit 0 counts as success.
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");
				if (flag == 0) {
					// getJSONObject throws when "data" is absent or not an object, which lands in
					// the catch and reports 341, so the null check below does not catch that case.
					JSONObject jdata = jsonObject.getJSONObject("data");
					if (jdata != null) {
						saveToken(jdata);
					}
					// 340 is still reported when saveToken hits a JSONException, because saveToken
					// catches and prints it itself.
					this.notifyResult(340, this);

				} else {
					this.notifyResult(341, this);
				}
			} else {
				this.notifyResult(341, this);
			}
		} catch (Exception e) {
			this.notifyResult(341, this);
			e.printStackTrace();
		}

	}

	private void saveToken(JSONObject jdata) {
		try {
			String accid;
			accid = jdata.isNull("accid") ? "" : jdata.getString("accid");
			String token = jdata.isNull("token") ? "" : jdata.getString("token");
			AppPreferences.getInstance().setImAccount(accid);
			AppPreferences.getInstance().setImToken(token);
			// Every successful save also sets the immediate-experience preference to false.
			AppPreferences.getInstance().setImmediateExperience(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
