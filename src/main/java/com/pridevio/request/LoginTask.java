/*
 * Runs one of three account requests chosen by loginType: login by phone verification code (0),
 * login by account and encrypted password (1), or resetting a forgotten password (2). run builds
 * the matching parameter map, posts it and maps the reply's flag and userType to event codes. A
 * successful student login parses pupilInfo, saves the user locally and in AppPreferences, and may
 * enqueue a follow-up profile update. Listeners read getPupilId, getUserType and getErrorMessage
 * from the task after the event.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.db.TopicLoader;
import com.pridevio.utils.DesUtils;
import com.pridevio.common.AppConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseRequest {
		
	private String account;
	private String password;
	private Context context;
	/**
	 * Holds 0, 1 or 2 as described on the constructors. Any other value makes run send an empty
	 * parameter map.
	 */
	private int loginType;
	private AppPreferences userManager;
	
	private String phoneNumber;
	private String newPassword;
	private String verifyCode;
	
	/**
	 * Set only by parseUserInfo during a successful student login; getUserId returns the same
	 * value.
	 */
	private int pupilId;
	/**
	 * Set from every reply that parses as JSON, even a failed one, and defaults to 1 when absent.
	 */
	private int userType;
	public int getUserType() {
		return userType;
	}

	private String errorMessage;
	
	public int getPupilId() {
		return pupilId;
	}

	public int getUserId() {
		return getPupilId();
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * 验证码登录
	 * @param context
	 * @param phone
	 * @param verifyCode
	 */
	public LoginTask(Context context, String phone, String verifyCode){
		super(AppConfig.SERVER + "/pupil/loginWithVerifyCode.json");
		this.context = context;
		this.account = phone;
		this.verifyCode = verifyCode;
		this.loginType = 0;
		this.userManager = AppPreferences.getInstance();
		errorMessage = context.getString(R.string.login_error_toast);
	}
	
	/**
	 * @param context
	 * @param username
	 * @param password
	 * @param loginType:<pre>
	 * 0 检验验证码
	 * 1 账号密码登录
	 * 2 忘记密码
	 * </pre>
	 */
	public LoginTask(Context context, String username, String password, int loginType) {
		// The URL is the password-login endpoint whatever loginType is passed.
		super(AppConfig.SERVER + "/pupil/login.json");
		this.context = context;
		this.account = username;
		this.password = password;
		this.loginType = loginType;			
		this.userManager = AppPreferences.getInstance();
		errorMessage = context.getString(R.string.login_error_toast);
	}
	
	/**
	 * 忘记密码
	 * @param context
	 * @param phone
	 * @param password
	 * @param verifyCode
	 * @param loginType=2
	 */
	public LoginTask(Context context, String phone, String password, String verifyCode, int loginType){
		super(AppConfig.SERVER + "/pupil/forgetPassword.json");
		this.context = context;
		this.phoneNumber = phone;
		this.newPassword = password;
		this.verifyCode = verifyCode;
		this.loginType = loginType;
		this.userManager = AppPreferences.getInstance();
		errorMessage = "修改密码失败";
	}
	
	
	@Override
	public void run() {
		super.run();
			
		HashMap<String, String> map = new HashMap<String, String>();
		switch(loginType){
		case 0:
			map.put("phoneNumber", account);
			map.put("verifyCode", verifyCode);
			// The school id comes from a string resource and is sent only when it is non-empty.
			String schoolId = context.getString(R.string.login_school_id);
			Logger.debug("ReqLoginByType--schoolId=" + schoolId);
			if(!TextUtils.isEmpty(schoolId))
				map.put("schoolId", schoolId);
			break;
		case 1:
			map.put("account", account);
			// The password is DES-encrypted through DesUtils, and isEncoded "1" is sent alongside
			// it.
			map.put("password", DesUtils.encrypt(password));
			map.put("isEncoded", "1");
			String schoolIdPsw = context.getString(R.string.login_school_id);
			Logger.debug("ReqLoginByType--schoolIdPsw=" + schoolIdPsw);
			if(!TextUtils.isEmpty(schoolIdPsw))
				map.put("schoolId", schoolIdPsw);
			break;
		case 2:
			map.put("phoneNumber", phoneNumber);
			map.put("verifyCode", verifyCode);
			map.put("newPassword", DesUtils.encrypt(newPassword));
			map.put("isEncoded", "1");
			break;
		}
		
		try {		
			// Only the key set is logged, so values such as the encrypted password and the
			// verification code stay out of the log.
			Logger.debug("----------ReqLoginByType map= " + map.keySet());
			String result = NetworkUtils.post(this, map);
			Logger.debug("----------ReqLoginByType result empty= " + TextUtils.isEmpty(result));

			if(!TextUtils.isEmpty(result)) {
				JSONObject resultJo = new JSONObject(result);				
				// A missing flag defaults to 1, an ordinary failure, and a missing userType
				// defaults to 1, the student branch.
				int flag = resultJo.isNull("flag") ? 1 : resultJo.optInt("flag");
				userType = resultJo.isNull("userType") ? 1 : resultJo.optInt("userType");
				String auth = resultJo.isNull("auth") ? null : resultJo.getString("auth");
				// Flag 0 means success and flag 1 means failure with the server's msg. Flag 2
				// dispatches 329, -1 dispatches 326 and 3 dispatches 368. Any other flag
				// dispatches 102 with a fixed message. An empty reply also gives 102. Any
				// exception, including malformed JSON or a missing pupilInfo, gives 163.
				switch(flag){
				case 0:  
					JSONObject pupilInfo = resultJo.getJSONObject("pupilInfo");
					//签发im账号
					JSONObject imJo=resultJo.optJSONObject("imToken");
					// The IM account is stored before the user-type check, so it is saved for
					// every successful login, student or not.
					if (null!=imJo) {
						saveImAccount(imJo);
					}
					if(userType == 1){  //学生
						UserInfo user = parseUserInfo(pupilInfo,userType);
						// The auth value, which may be null, is stored keyed by the parsed
						// username.
						userManager.putString2(user.pupilUsername, auth);
						if (user != null) {
							// A student whose pupilPassword comes back empty gets 325 instead of
							// 101.
							if(TextUtils.isEmpty(user.pupilPassword))
								this.dispatchEvent(325, this);
							else
								this.dispatchEvent(101, this);
						}
					} else {
						// A non-student account dispatches 102, the same code used for failures,
						// with the default error message.
						this.dispatchEvent(102, this);
					}
					break;				
				case 1:
					errorMessage = resultJo.isNull("msg") ? errorMessage : resultJo.optString("msg");
					this.dispatchEvent(102, this);
					break;
				case 2:
					this.dispatchEvent(329, this);
					break;
				case -1:
					this.dispatchEvent(326, this);
					break;
				case 3:
					this.dispatchEvent(368, this);
					break;
				default:
					errorMessage = "登录失败";
					this.dispatchEvent(102, this);					
					break;
				}
			} else {
				this.dispatchEvent(102, this);
			}
			
		}catch (Exception e) {
			this.dispatchEvent(163, this);
			e.printStackTrace();		
		}
	}
	
	/**
	 * A missing accid or token is saved as an empty string, and each call also turns off the
	 * immediate-experience flag.
	 */
	private void saveImAccount(JSONObject imJo){
		try {
			String accId = imJo.isNull("accid") ? "" : imJo.getString("accid");
			String accToken = imJo.isNull("token") ? "" : imJo.getString("token");
			AppPreferences.getInstance().setImAccount(accId);
			AppPreferences.getInstance().setImToken(accToken);
			AppPreferences.getInstance().setImmediateExperience(false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//发送http请求
	public void enqueueTask(BaseRequest task, TaskCallback onCompleted) {
		// The listener is registered before the task reaches the thread pool, so it is already
		// attached when the worker thread dispatches.
		task.addListener(onCompleted);
		ThreadPoolManager.getInstance().execute(task);
	}

	
	private UserInfo parseUserInfo(JSONObject pupilInfo, int userType){
		// Becomes true when the stored grade had to be trimmed, which triggers an
		// UpdateUserInfoRequest after the local save.
		boolean needToUpdateUserInfo = false;
		UserInfo userInfo = new UserInfo();
		if (null != pupilInfo) {
			// A missing pupilId becomes -1, and the value is also copied into this task's pupilId
			// for getPupilId.
			userInfo.pupilId = pupilInfo.isNull("pupilId") ? -1 : pupilInfo
					.optInt("pupilId");
			pupilId = userInfo.pupilId;
			userInfo.pupilUsername = pupilInfo.isNull("pupilUsername") ? ""
					: pupilInfo.optString("pupilUsername");
			userInfo.pupilRealName = pupilInfo.isNull("pupilName") ? ""
					: pupilInfo.optString("pupilName");
			userInfo.pupilPhoneNumber = pupilInfo.isNull("pupilPhonenumber") ? ""
					: pupilInfo.optString("pupilPhonenumber");
			userInfo.pupilPassword = pupilInfo.isNull("pupilPassword") ? ""
					: pupilInfo.optString("pupilPassword");
			userInfo.pupilHeaderPic = pupilInfo.isNull("pupilHeaderPic") ? ""
					: pupilInfo.optString("pupilHeaderPic");
			userInfo.region = pupilInfo.isNull("region") ? "" : pupilInfo
					.optString("region");
			userInfo.school = pupilInfo.isNull("school") ? "" : pupilInfo
					.optString("school");
			userInfo.grade = pupilInfo.isNull("grade") ? "" : pupilInfo
					.optString("grade");
			// 通过历史数据年级部分包含“上”“下”，说明该用户历史数据未升级
			if(!TextUtils.isEmpty(userInfo.grade)){
				// Cuts the grade at the first 上, or if there is none at the first 下, so "X上"
				// becomes "X". A grade that contains both is cut at 上 only.
				if(userInfo.grade.contains("上")) {
					int index = userInfo.grade.indexOf("上");
					userInfo.grade = userInfo.grade.substring(0, index);
					needToUpdateUserInfo = true;
				} else if(userInfo.grade.contains("下")){
					int index = userInfo.grade.indexOf("下");
					userInfo.grade = userInfo.grade.substring(0, index);
					needToUpdateUserInfo = true;
				}
			}
			
			userInfo.pupilClass = pupilInfo.isNull("pupilClass") ? ""
					: pupilInfo.optString("pupilClass");
			userInfo.pupilNickName = pupilInfo.isNull("nickName") ? ""
					: pupilInfo.optString("nickName");
							

			userInfo.pupilRegisterTime = pupilInfo.isNull("pupilRegisterTime") ? 0
					: pupilInfo.optLong("pupilRegisterTime");
			userInfo.signature = pupilInfo.isNull("signature") ? ""
					: pupilInfo.optString("signature");
			userInfo.gender = pupilInfo.isNull("gender") ? "" : pupilInfo
					.optString("gender");
			userInfo.qrCode = pupilInfo.isNull("qr_code") ? ""
					: pupilInfo.optString("qr_code");
			userInfo.infoComplete = pupilInfo.isNull("infoComplete") ? "" : pupilInfo.optInt("infoComplete") + "";
			userInfo.province = pupilInfo.isNull("province") ? ""
					: pupilInfo.optString("province");
			userInfo.city = pupilInfo.isNull("city") ? "" : pupilInfo
					.optString("city");
			userInfo.district = pupilInfo.isNull("district") ? "" : pupilInfo
					.optString("district");
			userInfo.classCode = pupilInfo.isNull("classCode") ? "" : pupilInfo.optString("classCode");
			userInfo.jjwUserId = pupilInfo.isNull("jjwUserId") ? null : pupilInfo.optString("jjwUserId");
			userInfo.qrCode = "";
			userInfo.parentUsername = pupilInfo.isNull("parentUsername") ? "" : pupilInfo
					.optString("parentUsername");

		}
		// userType is set even when pupilInfo is null, in which case none of the other fields is
		// filled.
		userInfo.userType = userType;
		
		Logger.debug("----------needToUpdateUserInfo = " + needToUpdateUserInfo);
			
		//本地保存登录用户
		TopicLoader localStore = ClientApplication.getInstance().getSessionManager();
		// The user is saved locally before any update request is enqueued, so the saved record
		// already holds the trimmed grade.
		localStore.saveLoginUser(context, userInfo);
		
		if(needToUpdateUserInfo)
			this.enqueueTask(new UpdateUserInfoRequest(userInfo, context), null);
		
		return userInfo;
	}
	
	
	/**
	 * Turns result codes 305 and 306 into a 101 event dispatched with this login task as the
	 * request.
	 */
	TaskCallback loginCallback = new TaskCallback() {					
		@Override
		public void onTaskResult(int code, BaseRequest request) {
			switch(code) {
			case 305:
			case 306:
				Logger.debug("----------login----获取年级");
				dispatchEvent(101, LoginTask.this);
				break;
			}
		}
	};
	
	TaskCallback emptyCallback = new TaskCallback() {
		
		@Override
		public void onTaskResult(int code, BaseRequest request) {
		}
	};
}
