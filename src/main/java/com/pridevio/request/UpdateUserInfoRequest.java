/*
 * Sends the whole edited user profile to the server as one JSON params string with dataType
 * update_userInfo. When the flag is 0 it marks the profile complete, stores it through the session
 * manager and sends 107. Otherwise it sends 185 for a NO_AUTH msg or 108. getMessage then gives
 * the server's msg, the default failure text, or a timeout text after any exception.
 */
package com.pridevio.request;

import android.content.Context;
import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * desc: 修改学生用户信息
 */
public class UpdateUserInfoRequest extends BaseRequest {
	private UserInfo userInfo;
	private Context context;
	/**
	 * Default text saying the update failed; it is overwritten only by a server msg or by the
	 * exception path.
	 */
	private String message = "修改失败";
	
	public UpdateUserInfoRequest(UserInfo userInfo,Context context) {
		super(AppConfig.getInstance().getRequestUrl(UpdateUserInfoRequest.class.toString()));
		this.userInfo = userInfo;
		this.context = context;
	}
	
	public String getMessage() {
		return message;
	}

	@Override
	public void run() {
		try
		{
			HashMap<String,String> params = new HashMap<String,String>();
			JSONObject json = new JSONObject();
			json.put("dataType", "update_userInfo");
			
			json.put("pupilUsername",userInfo.pupilUsername);
			json.put("parentUsername",userInfo.parentUsername);
			json.put("parentPassword",userInfo.parentPassword);
			json.put("parentHeaderPic",userInfo.parentHeaderPic);
			json.put("pupilRealName",userInfo.pupilRealName);
			json.put("parentRealName",userInfo.parentRealName);
			json.put("pupilNickname",userInfo.pupilNickName);
			json.put("pupilHeaderPic",userInfo.pupilHeaderPic);
			json.put("pupilGender",userInfo.gender);
			json.put("region",userInfo.region);
			json.put("school",userInfo.school);
			json.put("grade",userInfo.grade);
			json.put("pupilClass",userInfo.pupilClass);
			json.put("userType",userInfo.userType);
			json.put("signature",userInfo.signature);
			json.put("qr_code",userInfo.qrCode);
			json.put("jjwUserId",userInfo.jjwUserId);
			
			params.put("params", json.toString());
			
			// 日志中不输出密码
			JSONObject logJson = new JSONObject(json.toString());
			logJson.remove("parentPassword");
			Logger.debug("--ReqCompleteUserInfo---map="+logJson);
			
			String result = NetworkUtils.sendRequest(this,params);
			
			Logger.debug("--ReqCompleteUserInfo---result="+result);
			
			if(!TextUtils.isEmpty(result))
			{
				JSONObject jsonObject = new JSONObject(result);
				int code = 1;
				if(!jsonObject.isNull("flag"))
				{
					code = jsonObject.optInt("flag");
				}
				
				if(code == 0)
				{
					// This marks the profile complete on the same UserInfo object the caller
					// passed in, before it is saved locally, so the caller sees the change too.
					userInfo.infoComplete = "1";
					ClientApplication.getInstance().getSessionManager().updateUserInfo(context,userInfo,false);
					this.sendMessage(107, this);
				
				}
				else 
				{
					//"NO_AUTH"	    没有权限
					if (!jsonObject.isNull("msg")) {
						message = jsonObject.optString("msg");
					}
					if("NO_AUTH".equals(message)) {
					
						this.sendMessage(185, this);
					} else {
						this.sendMessage(108, this);
					}
					
				}
			}
			else
			{
				this.sendMessage(108, this);
			}
		}catch (Exception e) {
			// Any exception, such as a parse failure or a local save failure, sets this text and
			// sends 108.
			message = "请求超时";
			this.sendMessage(108, this);
			e.printStackTrace();
		}
	}

}
