/*
 * Registers the pupil with a separate service, posting user name, password, mobile and grade as
 * plain form fields rather than a JSON "params" field. A reply flag of "1" means success. The
 * reply's "result" is then stored as the user's jjwUserId, a user-info update is queued on the
 * thread pool, and a device-token upload is queued when a token is known, before 177 is reported.
 * Flag "2" gives 178, and any other flag, an empty reply or an exception gives 176.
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

public class JjwRegisterRequest extends BaseRequest{
	/**
	 * Both follow-up requests share this listener, which ignores their results, so their outcome
	 * never changes the code this request reports.
	 */
	TaskCallback listener = new TaskCallback(){
		@Override
		public void onTaskResult(int taskCode, BaseRequest request) {
		}
	};
	private UserInfo userInfo;
	private Context context;
	
	
	public JjwRegisterRequest(Context context, UserInfo user){
		super(AppConfig.getInstance().getUrl(JjwRegisterRequest.class.toString()));
		
		this.context = context;
		this.userInfo = user;
	}

	@Override
	public void run() {
		
		try{			
			// The URL from the constructor is kept unless the pupil user name is set, in which
			// case the fixed register URL replaces it.
			if(userInfo != null && !TextUtils.isEmpty(userInfo.pupilUsername)){				
				setUrl(AppConfig.jjwRegisterUrl);
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userName", userInfo.pupilUsername);
			params.put("pwd", userInfo.pupilPassword);
			params.put("mobile", userInfo.pupilPhoneNumber);
			
			String grade = userInfo.grade;
			
			// Drops the last character whenever either character appears anywhere in the grade,
			// e.g. "三年级上" becomes "三年级".
			if(grade.contains("上") || grade.contains("下")){
				grade = grade.substring(0, grade.length()-1);
			}
			Log.d("RequestDebug", "--2-----------grade:"+grade);
			params.put("grade", grade);
			
			
			// 日志中不输出密码
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			// Removing from a copy keeps the password in params, which is the map that gets
			// posted.
			logParams.remove("pwd");
			Log.d("RequestDebug", "-------------parameter:"+logParams.toString());
			
			String result = NetworkUtils.post(this, params);
			
			Log.d("RequestDebug", "---------------jjw result:"+result);
			
			if(TextUtils.isEmpty(result)){
				notifyResult(176, this);
			}
			else{
				JSONObject json = new JSONObject(result);
				String flag = json.isNull("flag") ? "" : json.optString("flag");
				String userId = json.isNull("result") ? "" : json.optString("result");
				
				if(flag.equals("1")){ // 注册成功					
					userInfo.jjwUserId = userId;
					Log.d("RequestDebug", "----------------------parse jjwUserId:"+ userInfo.jjwUserId);
					// Follow-ups are queued and not awaited, so 177 can be sent before the update
					// or upload has finished.
					submit(new UpdateUserInfoRequest(userInfo, context), listener);
					
					if(userInfo != null && !TextUtils.isEmpty(userInfo.jjwUserId) 
							&& !TextUtils.isEmpty(ClientApplication.deviceToken)){
						UploadDeviceTokenRequest request = new UploadDeviceTokenRequest(context, ClientApplication.deviceToken);
						request.setUserInfo(userInfo);
						submit(request, listener);
					}
					
					notifyResult(177, this);					
				}
				else if("2".equals(flag)){
					notifyResult(178, this);
				}
				else{ // 注册异常
					notifyResult(176, this);

				}
			}
		}catch(Exception e){
			e.printStackTrace();
			notifyResult(176, this);
		}
	}

	public UserInfo getUserInfo(){
		return userInfo;
	}
	
	public void submit(final BaseRequest request, TaskCallback listener){
		request.addListener(listener);
		
		ThreadPoolManager.getInstance().execute(request);
	}
}
