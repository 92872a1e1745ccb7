/*
 * Builds and posts an account check to the service URL looked up for this class. The mode picks
 * one of three forms: username only, username with phone number and verify code, or username with
 * phone number and new password. The body is a single "params" field holding the JSON text. A
 * reply flag of 0 gives the mode's success code and any other flag gives its failure code, while
 * an empty reply or any exception gives 112.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.pridevio.common.AppConfig;
import com.pridevio.net.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号验证请求
 * 
 * @异常码
 * 	112 无响应 129 验证用户ID恰当，130 用户ID无效
 * 	132 验证手机号码与用户ID有效，131 验证手机号码与用户ID无效
 * 	133 修改密码成功， 134 修改密码失败
 */

public class AccountVerifyRequest extends BaseRequest{
	private String username; // 用户名
	private String phoneNumber; // 用户手机号码
	private String credential; // 验证码或密码
	/**
	 * Stays -1 unless setMode is called before run, and -1 falls into the change-password branch.
	 * The one-argument constructor leaves phone and credential null, and only mode 1 sends neither
	 * of them.
	 */
	private int mode = -1; // 接口使用方式，1:验证帐号;  2:验证帐号与手机号;  其他:修改密码
	
	public AccountVerifyRequest(String username){
		super(AppConfig.getInstance().getServiceUrl(AccountVerifyRequest.class.toString(), null));	
		
		this.username = username;
	}
	
	public AccountVerifyRequest(String userName, String phone, String credential){
		super(AppConfig.getInstance().getServiceUrl(AccountVerifyRequest.class.toString(), null));
		
		this.username = userName;
		this.phoneNumber = phone;
		this.credential = credential;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			
			if(mode == 1){
				json.put("dataType", "checkUsername");
				json.put("username", username);
			}
			else if(mode == 2){
				json.put("username", username);
				json.put("dataType", "checkPhoneNumber");
				json.put("phoneNumber", phoneNumber);
				json.put("verifyCode", credential);
			}
			else{
				json.put("username", username);
				json.put("dataType", "changePassword");
				json.put("phoneNumber", phoneNumber);
				json.put("newPassword", credential);
			}
			
			params.put("params", json.toString());
			
			String result = NetworkUtils.post(this, params);
			
			if(!TextUtils.isEmpty(result)){
				JSONObject ret = new JSONObject(result);
				
				// A missing or null flag is read as 1, so such a reply is reported with the
				// failure code for the mode.
				int flag = ret.isNull("flag") ? 1 : ret.optInt("flag");
				if(flag == 0){
					if(mode == 1){
						notifyResult(129, this);
					}
					else if(mode == 2){
						notifyResult(132, this);
					}
					else{
						notifyResult(133, this);
					}
				}
				else{
					if(mode == 1){
						notifyResult(130, this);
					}
					else if(mode == 2){
						notifyResult(131, this);
					}
					else{
						notifyResult(134, this);
					}
				}
			}
			else{
				notifyResult(112, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResult(112, this);
		}
	}
}
