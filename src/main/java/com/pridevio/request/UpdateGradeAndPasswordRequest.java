/*
 * Posts a profile update for one user to the server's pupil update endpoint. The mode picks the
 * fields: 0 sends the grade and the password encrypted by DesUtils, and 1 sends the username. On
 * success it saves the user info through the session store and dispatches 327. A refusal or an
 * empty reply dispatches 328, and an exception dispatches 122. Call setMode before run: until then
 * errorMessage stays null and mode is 0.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DesUtils;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateGradeAndPasswordRequest extends BaseRequest {
	private Context context;
	private UserInfo userInfo;
	private TopicLoader userStore;
	private String errorMessage;
	private int mode = 0;// 0 修改年级和密码；1修改昵称

	public UpdateGradeAndPasswordRequest(Context context, UserInfo userInfo) {
		super(AppConfig.SERVER + "/pupil/update.json");
		this.context = context;
		this.userInfo = userInfo;
		this.userStore = ClientApplication.getInstance().getSessionManager();
	}
	
	public void setMode(int mode) {
		this.errorMessage = "修改失败";
		this.mode = mode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pupilId", String.valueOf(userInfo.pupilId));
		// Any other mode sends only pupilId.
		switch (mode) {
		case 0:
			map.put("grade", userInfo.grade);
			String encodePassword = DesUtils.encrypt(userInfo.pupilPassword);
			map.put("password", encodePassword);
			map.put("isEncoded", "1");
			break;
		case 1:
			map.put("pupilUsername", userInfo.pupilUsername);
			break;
		}
		// 日志中不输出密码
		HashMap<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("password");
		Logger.debug("--------ReqUpdateGradeAndPassword  map = " + logMap.toString());
		try {

			String result = NetworkUtils.post(UpdateGradeAndPasswordRequest.this, map);
			Logger.debug("--------ReqUpdateGradeAndPassword  result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int flag = json.isNull("flag") ? 1 : json.optInt("flag");
				if (0 == flag) {
					if (mode == 1) { // the login token is kept under the user name: carry it to the new name
						AppPreferences.getInstance().putString2(userInfo.pupilUsername, AccountManager.getInstance().getUsername());
					}
					// The local store is written only after the server returned flag 0.
					userStore.updateUserInfo(context, userInfo, false);
					dispatchEvent(327, UpdateGradeAndPasswordRequest.this);
				} else {
					// A missing "flag" counted as 1 above, so this branch also covers replies
					// without a flag. Their "msg", if present, replaces the default message.
					errorMessage = json.isNull("msg") ? errorMessage : json.optString("msg");
					dispatchEvent(328, UpdateGradeAndPasswordRequest.this);
				}
			} else {
				dispatchEvent(328, UpdateGradeAndPasswordRequest.this);
			}

		} catch (Exception e) {
			// Network and parse errors dispatch 122, which differs from the 328 sent for a
			// refusal.
			dispatchEvent(122, UpdateGradeAndPasswordRequest.this);
			e.printStackTrace();
		}
	}

}
