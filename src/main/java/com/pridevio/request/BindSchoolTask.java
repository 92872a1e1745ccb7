/*
 * Sends a school binding for a pupil account and reports the outcome as numeric result codes. The
 * params field is filled only when userType is 1; for other types an empty map is posted. Flag 0
 * saves the caller's UserInfo to the session and sends 107, a "NO_AUTH" message sends 185, and
 * every other failure sends 108. This includes an empty reply and any exception.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class BindSchoolTask extends BaseRequest {

	private Context context;
	private String schoolCode;
	private UserInfo userInfo;
	
	public BindSchoolTask(UserInfo userInfo, Context context,
			String schoolCode) {
		super(AppConfig.getInstance().getUrl(BindSchoolTask.class.toString()));
		this.userInfo = userInfo;
		this.context = context;
		this.schoolCode = schoolCode;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject obj = new JSONObject();
			// userInfo must be non-null; otherwise this line throws and the catch reports 108.
			if(userInfo.userType == 1) {
				obj.put("dataType", "bindSchoolInfo");
				obj.put("pupilUsername", userInfo.pupilUsername);
				obj.put("pupilId", userInfo.pupilId);
				obj.put("userType", userInfo.userType);
				obj.put("schoolCode", schoolCode);
				obj.put("pupilRealName", userInfo.pupilRealName);
				obj.put("school", userInfo.school);
				obj.put("grade", userInfo.grade);
				obj.put("pupilClass", userInfo.pupilClass);
				obj.put("jjwUserId", userInfo.jjwUserId);
				map.put("params", obj.toString());
			}
			Log.d("info", "----------bindSchool--------map.toString = "
					+ map.toString());

			String result = NetworkUtils.post(this, map);
			Log.d("info", "-----------updateUserInfo-------result = " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// A missing flag defaults to 1 and is treated as a failure.
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");
				if (flag == 0) {
					// The UserInfo saved is the object passed to the constructor; nothing from the
					// reply is copied into it.
					ClientApplication.getInstance().getSessionManager()
					.updateUserInfo(context, userInfo, false);
					notifyResult(107, this);
				} else {
					String msg = jsonObject.isNull("msg") ? null : jsonObject
							.optString("msg");
					if ("NO_AUTH".equals(msg)) {
						notifyResult(185, this); // the screen shows the forced logout on its own thread
					} else {
						notifyResult(108, this);
					}
				}
			} else {
				// An empty reply gets the same code as a server failure, so callers cannot tell
				// the two apart.
				notifyResult(108, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(108, this);
		}
	}
	
}
