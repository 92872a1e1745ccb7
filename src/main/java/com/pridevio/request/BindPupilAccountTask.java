/*
 * Sends a request that binds a pupil account to the logged-in parent, then turns the server's
 * answer into a result code and an updated session user. run builds a JSON body from the session's
 * parent credentials and the given pupil name, password and existing-account flag, posts it, and
 * reads "flag" and "result" from the reply. On success, parseUserInfo copies the returned pupil
 * and parent objects into a new UserInfo, rewrites its grade with a semester suffix, and stores it
 * through the session manager before the success code goes out. All fields are set only in the
 * constructor, so each instance carries one request.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPupilAccountTask extends BaseRequest {

	private Context context;
	private String userName, password;
	private boolean isPupilExist; // 是否是已有账号
	
	public BindPupilAccountTask(Context context, String userName, String password, boolean isPupilExist) {
		// The endpoint is looked up by this class's toString form, "class " followed by the fully
		// qualified name, so the key must match that exact string in AppConfig.
		super(AppConfig.getInstance().getUrl(BindPupilAccountTask.class.toString()));
		this.context = context;
		this.userName = userName;
		this.password = password;
		this.isPupilExist = isPupilExist;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject objAll = new JSONObject();
			// If the session has no logged-in user, the following put calls throw a
			// NullPointerException, which the generic catch turns into code 126.
			UserInfo loginUserInfo = ClientApplication.getInstance()
					.getSessionManager().getLoginedUser(context);
			
			objAll.put("dataType", "bindPupilAccount");
			objAll.put("parentUsername", loginUserInfo.parentUsername);
			objAll.put("parentPassword", loginUserInfo.parentPassword);
			objAll.put("userName", userName);
			objAll.put("password", password);
			objAll.put("isPupilExist", isPupilExist);
			
			// The whole request travels as one serialized JSON string in the single form field
			// "params".
			map.put("params", objAll.toString());
			
			 String result = NetworkUtils.post(this, map);
			 Log.d("devuser", "----------------bind result length:"+(result == null ? 0 : result.length()));
			
			// A null or empty reply sends no notification at all, so a listener waiting on this
			// task hears nothing in that case.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				// A missing or null flag counts as 1, which sends the reply down the error branch
				// instead of the success branch.
				int flag = jsonObject.isNull("flag") ? 1 : jsonObject
						.optInt("flag");

				if (flag == 0) {
					JSONObject pupilInfoJSON = jsonObject.isNull("pupilInfo") ? null
							: jsonObject.optJSONObject("pupilInfo");
					JSONObject parentInfoJSON = jsonObject.isNull("parentInfo") ? null
							: jsonObject.optJSONObject("parentInfo");
					parseUserInfo(pupilInfoJSON, parentInfoJSON, loginUserInfo.userType);
					// The success code is sent only after parseUserInfo has written the new user
					// into the session, so a listener that reads the session then sees the bound
					// pupil.
					notifyResult(125, this);
				} else if(flag == 1 ) {
					// A missing result also becomes 1, giving 126, the same code that exceptions
					// produce. Result values outside 1 to 4 send nothing.
					int flagValue = jsonObject.isNull("result")?1:jsonObject.optInt("result");
					if(flagValue == 1){
						notifyResult(126, this);
					}else if(flagValue == 2){
						notifyResult(127, this);
					}else if(flagValue == 3){
						notifyResult(128, this);
					}else if(flagValue == 4){
						notifyResult(161, this);
					}	
				}
			}
		} catch (JSONException e) {
			// Both catch blocks report 126, so a malformed reply and any other runtime failure
			// look the same to the listener.
			notifyResult(126, this);
			e.printStackTrace();
		} catch (Exception e) {
			notifyResult(126, this);
			e.printStackTrace();
		}
	}

	
	// builds a summary string of the pupil info that is not used further
	private void formatPupilInfo(JSONObject pupilInfo) {
		if(pupilInfo != null) {
			int pupilId = pupilInfo.isNull("id")? 0:pupilInfo.optInt("id");
			String parentInfoString = "";
				// parentInfoString is empty at this point, so the first branch runs and the text
				// starts with the bare id. For example, id 7 and username "a" begin "7/a/".
				StringBuilder sb = new StringBuilder(parentInfoString);
				if("".equals(parentInfoString)) {
					sb.append(pupilId);
				} else {
					sb.append("/").append(pupilId);
				}
				sb.append("/").append(pupilInfo.isNull("pupilUsername")? "" : pupilInfo.optString("pupilUsername"))
					.append("/").append(pupilInfo.isNull("coin")? 0 : pupilInfo.optInt("coid"))
					.append("/").append(pupilInfo.isNull("wood")? 0 : pupilInfo.optInt("wood"))
					.append("/").append(pupilInfo.isNull("stone")? 0 : pupilInfo.optInt("stone"))
					.append("/").append(pupilInfo.isNull("jewel")? 0 : pupilInfo.optInt("jewel"))
					.append("/").append(pupilInfo.isNull("lastCheckTime")? 0 : pupilInfo.optLong("lastCheckTime"))
					.append("/").append(pupilInfo.isNull("parentCheckTime")? 0 : pupilInfo.optLong("parentCheckTime"))
					.append("/").append(pupilInfo.isNull("currentTime")? 0 : pupilInfo.optLong("currentTime"))
					.append("/").append(pupilInfo.isNull("continousDays")? 0 : pupilInfo.optInt("continousDays"));
				parentInfoString = sb.toString();
		}
	}
	
	private UserInfo parseUserInfo(JSONObject pupilInfo, JSONObject parentInfo, int userType) {
	
	UserInfo userInfo=new UserInfo();
	// A missing pupil object gives the same defaults as missing keys below: -1 for the id, 0 for
	// the register time, and empty strings elsewhere.
	if(pupilInfo == null) {
		userInfo.pupilId = -1;
		userInfo.pupilUsername="";
		Log.d("devuser","3---------------------pupilUsername:"+userInfo.pupilUsername);
		userInfo.pupilRealName="";
		userInfo.pupilPhoneNumber="";
		userInfo.pupilPassword="";
		userInfo.pupilHeaderPic="";
		userInfo.region="";
		userInfo.school="";
		userInfo.grade="";
		userInfo.pupilClass="";
		userInfo.pupilNickName="";
		userInfo.pupilRegisterTime=0;
		userInfo.signature="";
		userInfo.gender="";
		userInfo.qrCode="";		
		userInfo.infoComplete = "";
		userInfo.province = "";
		userInfo.city = "";
		userInfo.district = "";
		userInfo.classCode = "";
	} else {
		userInfo.pupilId = pupilInfo.isNull("pupilId")? -1 : pupilInfo.optInt("pupilId");
		userInfo.pupilUsername=pupilInfo.isNull("pupilUsername")?"" : pupilInfo.optString("pupilUsername");
		Log.d("devuser","2---------------------pupilUsername:"+userInfo.pupilUsername);
		userInfo.pupilRealName=pupilInfo.isNull("pupilName")?"" : pupilInfo.optString("pupilName");
		userInfo.pupilPhoneNumber=pupilInfo.isNull("pupilPhonenumber")?"" : pupilInfo.optString("pupilPhonenumber");
		userInfo.pupilPassword=pupilInfo.isNull("pupilPassword")?"" : pupilInfo.optString("pupilPassword");
		userInfo.pupilHeaderPic=pupilInfo.isNull("pupilHeaderPic")?"" : pupilInfo.optString("pupilHeaderPic");
		userInfo.region=pupilInfo.isNull("region")?"" : pupilInfo.optString("region");
		userInfo.school=pupilInfo.isNull("school")?"" : pupilInfo.optString("school");
		userInfo.grade=pupilInfo.isNull("grade")?"" : pupilInfo.optString("grade");
		
		Calendar calendar = Calendar.getInstance();
		
		// The locally picked grade is used only when the server sends no grade.
		String grade = AppPreferences.getInstance().getGradePicked();
		
		// append the semester (上/下) to the grade depending on the current month
		if(TextUtils.isEmpty(userInfo.grade)) {
			// An empty picked grade, or one containing either of the two resource strings, is
			// stored as it is, with no suffix.
			if(!TextUtils.isEmpty(grade) && !grade.contains(context.getResources().getString(R.string.str_gaosan)) && !grade.contains(context.getResources().getString(R.string.str_chusan))) {
				// Calendar.MONTH is zero-based, so months 0 and 7 to 11 (January and August to
				// December) get 上, and 1 to 6 get 下. For example, in March (month 2) a picked
				// grade G becomes G+"下".
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if(month < 1 || month > 6) { // 九月到一月为上学期，二月到七月为下学期
					grade = grade+"上";
				} else {
					grade = grade+"下";
				}
			}
		} else {
			grade = userInfo.grade;
			if(!grade.contains(context.getResources().getString(R.string.str_gaosan))&& !grade.contains(context.getResources().getString(R.string.str_chusan))) {
				// The server grade's last character is dropped and the current semester is
				// appended. For example, "三年级下" in October (month 9) becomes "三年级上". The grade is
				// non-empty in this branch, so the substring cannot go negative.
				String grade0 = userInfo.grade.substring(0, userInfo.grade.length() - 1);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if(month < 1 || month > 6) {
					grade = grade0+"上";
				} else {
					grade = grade0+"下";
				}
			}
		}
		// The computed grade replaces the server value on every path, including the unchanged
		// cases above.
		userInfo.grade = grade;
		
		userInfo.pupilClass=pupilInfo.isNull("pupilClass")?"" : pupilInfo.optString("pupilClass");
		userInfo.pupilNickName=pupilInfo.isNull("nickName")?"" : pupilInfo.optString("nickName");
		userInfo.pupilRegisterTime=pupilInfo.isNull("pupilRegisterTime") ? 0:pupilInfo.optLong("pupilRegisterTime");
		userInfo.signature=pupilInfo.isNull("signature")?"" : pupilInfo.optString("signature");
		userInfo.gender=pupilInfo.isNull("gender")?"" : pupilInfo.optString("gender");
		userInfo.qrCode=pupilInfo.isNull("qr_code")?"" : pupilInfo.optString("qr_code");		
		// infoComplete is read as a number and stored as text, so 1 becomes "1" and a null becomes
		// "".
		userInfo.infoComplete = pupilInfo.isNull("infoComplete")?"":(""+pupilInfo.optInt("infoComplete"));
		userInfo.province=pupilInfo.isNull("province")?"" : pupilInfo.optString("province");
		userInfo.city=pupilInfo.isNull("city")?"" : pupilInfo.optString("city");
		userInfo.district=pupilInfo.isNull("district")?"" : pupilInfo.optString("district");
		userInfo.classCode=pupilInfo.isNull("classCode")?"" : pupilInfo.optString("classCode");
	}
	
	// A missing parent object resets the parent fields to -1, 0 and empty strings, so the
	// session's stored parent credentials come only from this reply.
	if(parentInfo == null) {
		userInfo.parentId = -1;
		userInfo.parentUsername = "";
		userInfo.parentPhoneNumber = "";
		userInfo.parentRealName = "";
		userInfo.parentPassword = "";
		userInfo.parentHeaderPic = "";
		userInfo.parentNickName = "";
		userInfo.parentRegisterTime = 0;
	} else {
		userInfo.parentId = parentInfo.isNull("parentId") ?-1: parentInfo.optInt("parentId");
		userInfo.parentUsername = parentInfo.isNull("parentUsername") ?"" : parentInfo.optString("parentUsername");
		userInfo.parentPhoneNumber = parentInfo.isNull("parentPhoneNumber") ?"" : parentInfo.optString("parentPhoneNumber");
		userInfo.parentRealName = parentInfo.isNull("parentName")?"" : parentInfo.optString("parentName");
		userInfo.parentPassword = parentInfo.isNull("parentPassword")?"" : parentInfo.optString("parentPassword");
		userInfo.parentHeaderPic = parentInfo.isNull("parentHeaderPic") ?"" : parentInfo.optString("parentHeaderPic");
		userInfo.parentNickName = parentInfo.isNull("parentNickname")?"" : parentInfo.optString("parentNickname");
		userInfo.parentRegisterTime = parentInfo.isNull("parentRegisterTime") ? 0L : parentInfo.optLong("parentRegisterTime");
	}
	
	// The reply carries no user type, so the type of the user who was logged in before the call is
	// kept.
	userInfo.userType = userType;
	userInfo.loginStatus = 1;
	
	
	
	// A fresh UserInfo is built and passed on. Fields that this method does not set are left at
	// their UserInfo defaults in what is handed to the session manager.
	ClientApplication.getInstance().getSessionManager()
			.updateUserInfo(context, userInfo, false);

	// run ignores this return value, so the session update above is the method's effect that
	// matters.
	return userInfo;
}	
	
	
}
