/*
 * Uploads a device token for a user. The constructor loads the logged-in user from the session
 * store, and setUserInfo can replace that user before run. run puts the user id, user type,
 * jjwUserId and token into one JSON string under the form key "json" and posts it to the device
 * token URL. On flag 0 the token is saved in preferences under AccountManager's user id. No event
 * is dispatched, and failures only print a stack trace.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadDeviceTokenRequest extends BaseRequest {

	private TopicLoader store;
	private UserInfo userInfo;
	private String token;

	public UploadDeviceTokenRequest(Context context, String deviceToken) {
		super(AppConfig.getInstance().getDeviceTokenUrl());
		this.token = deviceToken;
		store = ClientApplication.getInstance().getSessionManager();
		userInfo = store.getLoginedUser(context);
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void run() {
		super.run();
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject paramJson = new JSONObject();
			// If userInfo is null, the NullPointerException is caught below and nothing is posted.
			paramJson.put("userId", userInfo.pupilId);
			// A userType of 2 sends "teacher". Any other value sends "pupil".
			if(userInfo.userType!=2){
			paramJson.put("userType", "pupil");}else paramJson.put("userType", "teacher");
			paramJson.put("jjwUserId", userInfo.jjwUserId);
			paramJson.put("token", token);
			map.put("json", paramJson.toString());

			Logger.debug("-------ReqUploadDeviceToken map = " + map.toString()+"token = "+token);
			String result = NetworkUtils.post(UploadDeviceTokenRequest.this, map);
			if (!TextUtils.isEmpty(result)) {

				JSONObject resultJson = new JSONObject(result);
				// A missing flag counts as 1, so the token is saved only when the server returns
				// 0.
				int flag = resultJson.isNull("flag") ? 1 : resultJson.optInt("flag");
				if (flag == 0) {
					// 0表示上传token结果成功
					AppPreferences.getInstance().putStringValue(AccountManager.getInstance().getUserId(), token);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
